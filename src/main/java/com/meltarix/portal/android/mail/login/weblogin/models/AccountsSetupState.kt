package com.meltarix.portal.android.mail.login.weblogin.models

/** Whether the login sets up the app's first account or one more. */
sealed interface AccountsSetupState {
    data object SetupFirstAccount : AccountsSetupState
    data object SetupMoreAccount : AccountsSetupState
}
