package com.meltarix.portal.android.mail.login

/** How an account signs in: with its password in the app, or on the brand's authorisation page. */
enum class LoginType {
    PASSWORD_GRANT,
    CODE_GRANT,
}
