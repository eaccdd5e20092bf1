package com.meltarix.portal.mail.maillist

import com.meltarix.portal.ads.AdManagerBuilderExtensionInterface
import com.meltarix.portal.android.database.room.InboxAdRoomDatabase
import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.android.mail.draftsync.DraftRepo
import com.meltarix.portal.android.mail.outboxsync.OutboxRepo
import com.meltarix.portal.android.mail.tracking.Tracker
import com.meltarix.portal.android.mail.trusteddialog.TrustedDialogRepo
import com.meltarix.portal.mail.maillist.ads.CriteoProductMediaHelper
import com.meltarix.portal.model.Folder
import com.meltarix.portal.repository.InboxAdsRepository
import javax.inject.Provider

/**
 * What the mail list needs from the app: its refreshes, the mail service's new flags and the
 * objects owned outside the module.
 */
interface MailListModuleAdapter {

    /** Fetches the folder's mails from the mail service into the store, then ends its refresh state. */
    suspend fun refreshFolder(accountId: Long, folder: Folder)

    /** Clears the mail service's new flags of the virtual folder's mails. */
    suspend fun removeNewFlagsFor(accountId: Long, virtualFolder: Folder.VirtualFolder)

    fun provideMailDatabase(): Provider<MailDatabase>

    fun provideDraftRepo(): Provider<DraftRepo>

    fun provideOutboxRepo(): Provider<OutboxRepo>

    fun provideTrustedDialogRepo(): Provider<TrustedDialogRepo>

    fun provideTracker(): Tracker

    fun provideInboxAdDatabase(): Provider<InboxAdRoomDatabase>

    fun provideInboxAdsRepository(): Provider<InboxAdsRepository>

    fun provideAdManagerBuilderExtension(): Provider<AdManagerBuilderExtensionInterface>

    fun provideCriteoProductMediaHelper(): Provider<CriteoProductMediaHelper>
}
