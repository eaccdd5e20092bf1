/*
 * Login screen state that starts on the main screen with configurations not yet preloaded.
 */
package com.meltarix.portal.android.mail.login.weblogin.models

data class WebLoginState (
    val accountsSetupState: AccountsSetupState,
    val authenticationConfig: AuthenticationConfig,
    val screen: Screen = Screen.MAIN,
    val configurationsPreloaded: Boolean = false,
)
