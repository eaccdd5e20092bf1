package com.meltarix.portal.service

import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.android.mail.types.FolderTypes
import com.meltarix.portal.database.orm.Mail
import java.io.IOException
import java.util.concurrent.Executors
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import timber.log.Timber

/**
 * The mail commands of the list and the mail view. Each is applied to the store at once, so both
 * see the change, and is handed on, in order, to the mail service's folders (under [baseUrl]), so
 * a later refresh keeps it. The single-mail forms take the mail's account; the mail's own is used.
 */
class PersistentCommandEnqueuer(
    private val database: MailDatabase,
    private val preferences: Preferences,
    private val baseUrl: () -> String
) {

    private val mailDao = database.mailDao()
    private val folderDao = database.folderDao()
    private val http = OkHttpClient()
    private val sender = Executors.newSingleThreadExecutor()

    fun toggleStar(accountId: Long, mailId: Long, starred: Boolean) = toggleStar(setOf(mailId), starred)

    fun toggleStar(mailIds: Set<Long>, starred: Boolean) {
        send(mailDao.getMails(mailIds), "starred" to "$starred")
        mailDao.setStarred(mailIds, starred)
    }

    fun toggleUnread(accountId: Long, mailId: Long, unread: Boolean) = toggleUnread(setOf(mailId), unread)

    fun toggleUnread(mailIds: Set<Long>, unread: Boolean) {
        send(mailDao.getMails(mailIds), "unread" to "$unread")
        mailDao.setUnread(mailIds, unread)
    }

    fun setSpam(accountId: Long, mailId: Long, spam: Boolean) = setSpam(setOf(mailId), spam)

    /** Moves each mail to its account's spam folder, or back to its account's inbox. */
    fun setSpam(mailIds: Set<Long>, spam: Boolean) =
        moveToFolderOfType(mailIds, if (spam) FolderTypes.SPAM else FolderTypes.INBOX)

    /** Moves the mail to its account's trash; a mail in the trash, or of an account without one, is deleted for good. */
    fun deleteMessageById(accountId: Long, mailId: Long) = database.runInTransaction(Runnable {
        val mail = mailDao.getMail(mailId) ?: return@Runnable
        val trash = folderDao.getFolderOfType(mail.accountId, FolderTypes.TRASH)
        if (trash == null || trash.id == mail.folderId) {
            send(listOf(mail), null)
            database.attachmentDao().deleteAttachmentsOfMails(setOf(mailId))
            mailDao.deleteMails(setOf(mailId))
        } else {
            send(listOf(mail), "folder" to trash.name)
            mailDao.moveMails(setOf(mailId), trash.id)
        }
    })

    fun moveMessages(mailIds: Set<Long>, targetFolderId: Long) {
        folderDao.getFolder(targetFolderId)?.let { send(mailDao.getMails(mailIds), "folder" to it.name) }
        mailDao.moveMails(mailIds, targetFolderId)
    }

    private fun moveToFolderOfType(mailIds: Set<Long>, type: Int) = database.runInTransaction(Runnable {
        for (mail in mailDao.getMails(mailIds)) {
            folderDao.getFolderOfType(mail.accountId, type)?.let {
                send(listOf(mail), "folder" to it.name)
                mailDao.moveMails(setOf(mail.id), it.id)
            }
        }
    })

    /** Waits until the commands handed on so far have reached the mail service, or failed. */
    fun awaitSent() {
        sender.submit {}.get()
    }

    /**
     * Queues the change of each mail (in the folder it is in now) for the mail service: a POST of
     * the [change] (unread, starred, or the folder to move it to), or without one a DELETE. A
     * failed call leaves the store as it is.
     */
    private fun send(mails: List<Mail>, change: Pair<String, String>?) = mails.forEach { mail ->
        val account = preferences.getAccount(mail.accountId) ?: return@forEach
        val folder = folderDao.getFolder(mail.folderId) ?: return@forEach
        val url = "${baseUrl()}mailservice/folders".toHttpUrl().newBuilder()
            .addPathSegment(account.uuid).addPathSegment(folder.name).addPathSegment("mails").addPathSegment(mail.uid).build()
        val body = change?.let { FormBody.Builder().add(it.first, it.second).build() }
        sender.execute {
            try {
                http.newCall(Request.Builder().url(url).method(if (body == null) "DELETE" else "POST", body).build()).execute().close()
            } catch (e: IOException) {
                Timber.w(e, "Mail command for %s failed", url)
            }
        }
    }
}
