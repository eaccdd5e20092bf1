/*
 * Holds the login module's shared objects and fills WebLoginMainActivity's fields through its
 * members injector. Each provider given to the injector hands back the same constructor argument
 * on every call. CodeGrantActivity and WebLoginMainActivity read instance directly, so it has to
 * be set before either screen starts. Reading it earlier throws
 * UninitializedPropertyAccessException.
 */
package com.meltarix.portal.android.mail.login.di

import com.meltarix.portal.android.lib.browser.CustomTabsLauncher
import com.meltarix.portal.android.mail.account.manager.AccountManager
import com.meltarix.portal.android.mail.login.LoginModuleAdapter
import com.meltarix.portal.android.mail.login.LoginModulePreferences
import com.meltarix.portal.android.mail.login.weblogin.WebLoginMainActivity
import com.meltarix.portal.android.mail.login.weblogin.WebLoginMainActivity_MembersInjector
import com.meltarix.portal.trackingcrashes.CrashManager
import javax.inject.Provider

/**
 * The login module's objects, built once by the hosting app, which sets [instance] when it starts.
 * Its screens take what they need from here.
 */
class LoginInjectionComponent(
    private val loginModuleAdapter: LoginModuleAdapter,
    private val loginModulePreferences: LoginModulePreferences,
    val customTabsLauncher: CustomTabsLauncher,
    val accountManager: AccountManager,
    val crashManager: CrashManager,
) {

    private val webLoginMainActivityMembersInjector = WebLoginMainActivity_MembersInjector.create(
        Provider { loginModuleAdapter },
        Provider { loginModulePreferences },
        Provider { customTabsLauncher },
    )

    /**
     * Fills the activity's three lateinit fields; call it before any of them is read.
     */
    fun inject(activity: WebLoginMainActivity) = webLoginMainActivityMembersInjector.injectMembers(activity)

    companion object {
        lateinit var instance: LoginInjectionComponent
    }
}
