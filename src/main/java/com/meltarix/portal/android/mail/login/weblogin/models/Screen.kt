package com.meltarix.portal.android.mail.login.weblogin.models

/** The web login start screen's two faces: the login button, or the loading indicator. */
enum class Screen {
    MAIN,
    LOADING,
}
