package com.meltarix.portal.android.mail.login.weblogin.models

/** An error the web login screen shows. */
sealed interface ErrorState {
    /** The network failed; the user stays on the main screen to retry. */
    data object GenericNetworkError : ErrorState
}
