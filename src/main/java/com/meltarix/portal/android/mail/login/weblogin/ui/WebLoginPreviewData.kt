package com.meltarix.portal.android.mail.login.weblogin.ui

import com.meltarix.portal.android.mail.login.weblogin.models.AuthenticationConfig

/** The login page the previews show. */
val authenticationConfig = AuthenticationConfig(loginPageUrl = "https://login.webde.invalid/")
