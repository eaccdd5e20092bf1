package com.meltarix.portal.android.mail.login.weblogin.models

import com.meltarix.portal.android.mail.login.LoginType

/** What the web login start screen does next. */
sealed interface WebLoginAction {
    data class NavigateToLoginScreen(val loginType: LoginType) : WebLoginAction
}
