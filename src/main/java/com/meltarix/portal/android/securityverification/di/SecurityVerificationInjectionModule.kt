/*
 * Dagger module built from the app's adapter, account manager, tracker and context. Four methods
 * hand those objects back unchanged, one builds the push subscriber from them, and one supplies
 * the IO dispatcher.
 */
package com.meltarix.portal.android.securityverification.di

import android.content.Context
import com.meltarix.portal.android.mail.account.manager.AccountManager
import com.meltarix.portal.android.mail.tracking.Tracker
import com.meltarix.portal.android.securityverification.SecurityVerificationModuleAdapter
import com.meltarix.portal.android.securityverification.notification.SecurityNotificationManager
import com.meltarix.portal.android.securityverification.subscriber.SecurityPushSubscriber
import dagger.Module
import dagger.Provides
import dagger.Reusable
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/** Everything the security verification component hands on comes from the app through here. */
@Module
class SecurityVerificationInjectionModule(
    private val moduleAdapter: SecurityVerificationModuleAdapter,
    private val accountManager: AccountManager,
    private val tracker: Tracker,
    private val appContext: Context
) {

    @Provides
    @Reusable
    fun provideSecurityVerificationModuleAdapter(): SecurityVerificationModuleAdapter = moduleAdapter

    @Provides
    @Reusable
    fun provideAccountManager(): AccountManager = accountManager

    @Provides
    @Reusable
    fun provideTracker(): Tracker = tracker

    @Provides
    @Reusable
    fun provideAppContext(): Context = appContext

    /**
     * Builds a new notification manager and subscriber on each call from the module's own context,
     * account manager and tracker, so they match the bound ones.
     */
    @Provides
    @Reusable
    fun provideSecurityPushSubscriber(): SecurityPushSubscriber =
        SecurityPushSubscriber(SecurityNotificationManager(appContext, accountManager, tracker))

    /** The prompt check's network calls block their thread, so they run on the IO pool. */
    @Provides
    @Reusable
    fun backgroundDispatcher(): CoroutineDispatcher = Dispatchers.IO
}
