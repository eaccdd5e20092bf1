package com.meltarix.portal.android.mail.login.weblogin.models

/** What the login screens need to reach the login page. */
data class AuthenticationConfig(val loginPageUrl: String)
