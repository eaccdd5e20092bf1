/*
 * Dagger module that hands an app Context and a MailListModuleAdapter to the mail list graph and
 * forwards most dependencies from that adapter. Repositories, databases and ad helpers are fetched
 * from the adapter on each request by calling get() on its result, while the tracker comes from
 * the adapter directly. Only the context, adapter, draft converter and dispatcher bindings are
 * marked @Reusable.
 */
package com.meltarix.portal.mail.maillist.di

import android.content.Context

import com.meltarix.portal.ads.AdManagerBuilderExtensionInterface
import com.meltarix.portal.android.database.room.InboxAdRoomDatabase
import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.android.lib.browser.CustomTabsLauncher
import com.meltarix.portal.android.mail.draftsync.DraftRepo
import com.meltarix.portal.android.mail.outboxsync.OutboxRepo
import com.meltarix.portal.android.mail.tracking.Tracker
import com.meltarix.portal.android.mail.trusteddialog.TrustedDialogRepo
import com.meltarix.portal.looks.R
import com.meltarix.portal.mail.maillist.MailListModuleAdapter
import com.meltarix.portal.mail.maillist.ads.CriteoProductMediaHelper
import com.meltarix.portal.mail.maillist.ui.converter.DraftItemConverter
import com.meltarix.portal.repository.InboxAdsRepository

import dagger.Module
import dagger.Provides
import dagger.Reusable

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * Both constructor values must be supplied when the module is built, since the graph reads them
 * back through the providers below.
 */
@Module
class MailListInjectionModule(
    private val appContext: Context,
    private val mailListModuleAdapter: MailListModuleAdapter
) {

    @Provides @Reusable fun provideAppContext(): Context = appContext

    @Provides @Reusable fun provideModuleAdapter(): MailListModuleAdapter = mailListModuleAdapter

    @Provides @Reusable fun provideDraftItemConverter(): DraftItemConverter = DraftItemConverter()

    /**
     * Unscoped, so each injection asks the adapter again, and whether instances are shared depends
     * on what the adapter's get() returns.
     */
    @Provides fun provideMailDatabase(): MailDatabase = mailListModuleAdapter.provideMailDatabase().get()

    @Provides fun provideDraftRepo(): DraftRepo = mailListModuleAdapter.provideDraftRepo().get()

    @Provides fun provideOutboxRepo(): OutboxRepo = mailListModuleAdapter.provideOutboxRepo().get()

    @Provides fun provideTrustedDialogRepo(): TrustedDialogRepo = mailListModuleAdapter.provideTrustedDialogRepo().get()

    @Provides fun provideTracker(): Tracker = mailListModuleAdapter.provideTracker()

    @Provides fun provideInboxAdRoomDatabase(): InboxAdRoomDatabase = mailListModuleAdapter.provideInboxAdDatabase().get()

    @Provides fun provideInboxAdsRepo(): InboxAdsRepository = mailListModuleAdapter.provideInboxAdsRepository().get()

    /**
     * Any plain CoroutineDispatcher injected from this graph is Dispatchers.IO, so that work runs
     * off the main thread.
     */
    @Provides @Reusable fun provideCoroutineDispatcher(): CoroutineDispatcher = Dispatchers.IO

    @Provides fun provideAdManagerBuilderExtension(): AdManagerBuilderExtensionInterface = mailListModuleAdapter.provideAdManagerBuilderExtension().get()

    @Provides fun provideCriteoProductMediaHelper(): CriteoProductMediaHelper = mailListModuleAdapter.provideCriteoProductMediaHelper().get()

    /**
     * A new launcher for each injection, pairing the toolbar colour attribute from the shared
     * looks resources with this module's no-browser error string.
     */
    @Provides fun provideCustomTabsLauncher(): CustomTabsLauncher = CustomTabsLauncher(
        R.attr.colorCustomTabToolbar,
        com.meltarix.portal.mail.maillist.R.string.error_no_browser
    )
}
