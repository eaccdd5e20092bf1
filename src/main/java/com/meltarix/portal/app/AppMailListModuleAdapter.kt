/*
 * Implements the mail list module's hooks. refreshFolder waits until queued commands are sent,
 * then maps the shown folder to its real folder. It downloads that folder's mails as a JSON array
 * and upserts them into the mail store. removeNewFlagsFor sends a DELETE to the folder's newFlags
 * address. Both build addresses from the account uuid and the URL-encoded folder name. The provide
 * methods give the module Providers over the component's shared objects or over new instances.
 */
package com.meltarix.portal.app

import com.meltarix.portal.ads.AdManagerBuilderExtensionInterface
import com.meltarix.portal.android.database.room.entities.FolderEntity
import com.meltarix.portal.android.mail.draftsync.DraftRepo
import com.meltarix.portal.android.mail.outboxsync.OutboxRepo
import com.meltarix.portal.android.mail.trusteddialog.TrustedDialogRepo
import com.meltarix.portal.database.orm.Mail
import com.meltarix.portal.mail.maillist.MailListModuleAdapter
import com.meltarix.portal.mail.maillist.MailListRepo
import com.meltarix.portal.mail.maillist.ads.CriteoProductMediaHelper
import com.meltarix.portal.model.Folder
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import javax.inject.Provider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import org.json.JSONArray
import timber.log.Timber

/**
 * The app's side of the mail list: refreshes fetch a folder's mails from the mail service at the services address
 * into the mail store.
 */
class AppMailListModuleAdapter(private val app: AppComponent) : MailListModuleAdapter {

    /**
     * These are getters rather than stored values, so the DAO is fetched from the database on each
     * use.
     */
    private val folderDao get() = app.mailDatabase.folderDao()
    private val mailDao get() = app.mailDatabase.mailDao()

    override suspend fun refreshFolder(accountId: Long, folder: Folder) = withContext(Dispatchers.IO) {
        try {
            app.persistentCommandEnqueuer.awaitSent() // the service's folder then holds the user's changes
            val target = realFolderOf(folder)
            val url = target?.let { folderUrl(it, "mails") }
            // Nothing is fetched when the folder has no real folder or its account is missing from
            // preferences. The finally block still marks the folder in that case.
            if (target != null && url != null) {
                val json = JSONArray(URL(url).readText())
                val remote = (0 until json.length()).map { json.getJSONObject(it) }
                // All uids are looked up in one query. A stored row is updated by copy, so its
                // other fields keep their values, while a new uid gets a fresh Mail in the target
                // folder.
                val known = mailDao.getMailsByUidsFlow(target.accountId, remote.map { it.getString("uid") }).first().associateBy { it.uid }
                // Missing optional keys get defaults. For example, no "unread" means unread, no
                // "starred" or "trusted" means false, no "date" means 0, and no "subject" means an
                // empty string. A mail without "uid" throws JSONException.
                mailDao.insertMails(*remote.map {
                    (known[it.getString("uid")] ?: Mail(uid = it.getString("uid"), accountId = target.accountId, folderId = target.id)).copy(
                        subject = it.optString("subject"), sender = it.optString("sender"), date = it.optLong("date"),
                        isUnread = it.optBoolean("unread", true), isStarred = it.optBoolean("starred"), isTrusted = it.optBoolean("trusted")
                    )
                }.toTypedArray())
            }
        } catch (e: IOException) {
            // Only I/O failures are logged and swallowed. Other exceptions, such as JSONException,
            // propagate after the finally block.
            Timber.w(e, "Refresh of folder %s failed", folder)
        } finally {
            // Runs after success and failure alike. An IMAP folder records the sync time, and a
            // virtual folder leaves its refreshing state.
            when (folder) {
                is Folder.ImapFolder -> folderDao.setFolderSynced(folder.id, System.currentTimeMillis())
                is Folder.VirtualFolder -> folderDao.setVirtualFolderRefreshing(folder.id, false)
            }
        }
    }

    override suspend fun removeNewFlagsFor(accountId: Long, virtualFolder: Folder.VirtualFolder) = withContext(Dispatchers.IO) {
        // Returns without a request when the virtual folder has no real folder or its account is
        // unknown.
        val url = realFolderOf(virtualFolder)?.let { folderUrl(it, "newFlags") } ?: return@withContext
        try {
            (URL(url).openConnection() as HttpURLConnection).run {
                requestMethod = "DELETE"
                // Reading responseCode is what sends the request. The code itself is dropped, so
                // an error status counts as done, and only an IOException is logged.
                responseCode.also { disconnect() }
            }
        } catch (e: IOException) {
            Timber.w(e, "Removing the new flags of %s failed", virtualFolder)
        }
        // The explicit Unit keeps the withContext result a Unit; otherwise it would mix the try
        // block's Int with the catch block's Unit.
        Unit
    }

    /** The real folder whose mails a folder shows. */
    private fun realFolderOf(folder: Folder) = MailListRepo(app.mailDatabase).getMailFolderId(folder)?.let { folderDao.getFolder(it) }

    private fun folderUrl(folder: FolderEntity, part: String): String? {
        val account = app.preferences.getAccount(folder.accountId) ?: return null
        // URLEncoder turns spaces into '+'. Replacing those with %20 makes "Sent Items" become
        // Sent%20Items, while a literal '+' in a name stays encoded as %2B.
        val name = URLEncoder.encode(folder.name, "UTF-8").replace("+", "%20")
        // The path is appended directly, so the base URL must end with a slash.
        return "${app.servicesBaseUrl}mailservice/folders/${account.uuid}/$name/$part"
    }

    /**
     * Each get reads the component's field, so all callers share one database.
     */
    override fun provideMailDatabase() = Provider { app.mailDatabase }

    /**
     * Each get creates a new repo.
     */
    override fun provideDraftRepo() = Provider { DraftRepo() }

    override fun provideOutboxRepo() = Provider { OutboxRepo() }

    override fun provideTrustedDialogRepo() = Provider { TrustedDialogRepo() }

    override fun provideTracker() = app.tracker

    override fun provideInboxAdDatabase() = Provider { app.inboxAdDatabase }

    override fun provideInboxAdsRepository() = Provider { app.inboxAdsRepository }

    override fun provideAdManagerBuilderExtension() = Provider<AdManagerBuilderExtensionInterface> { object : AdManagerBuilderExtensionInterface {} }

    override fun provideCriteoProductMediaHelper() = Provider { CriteoProductMediaHelper() }
}
