package com.meltarix.portal.android.mail.login

/**
 * What the login module gets from the hosting app: the login type to use, and the download of the
 * Cocos configuration the app needs before its first account is set up.
 */
interface LoginModuleAdapter {

    val loginType: LoginType

    /**
     * Runs in the background; exactly one of the callbacks is called, possibly on another thread.
     * A network failure reaches [onError] as an IOException.
     */
    fun downloadCocosConfigs(onSuccess: () -> Unit, onError: (Throwable) -> Unit)
}
