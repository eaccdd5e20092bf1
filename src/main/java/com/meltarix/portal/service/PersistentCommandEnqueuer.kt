package com.meltarix.portal.service

import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.android.mail.types.FolderTypes

/**
 * The mail commands of the list and the mail view. Each is applied to the store at once, so both
 * see the change. The single-mail forms take the mail's account; the mail's own is used.
 */
class PersistentCommandEnqueuer(private val database: MailDatabase) {

    private val mailDao = database.mailDao()
    private val folderDao = database.folderDao()

    fun toggleStar(accountId: Long, mailId: Long, starred: Boolean) = toggleStar(setOf(mailId), starred)

    fun toggleStar(mailIds: Set<Long>, starred: Boolean) = mailDao.setStarred(mailIds, starred)

    fun toggleUnread(accountId: Long, mailId: Long, unread: Boolean) = toggleUnread(setOf(mailId), unread)

    fun toggleUnread(mailIds: Set<Long>, unread: Boolean) = mailDao.setUnread(mailIds, unread)

    fun setSpam(accountId: Long, mailId: Long, spam: Boolean) = setSpam(setOf(mailId), spam)

    /** Moves each mail to its account's spam folder, or back to its account's inbox. */
    fun setSpam(mailIds: Set<Long>, spam: Boolean) =
        moveToFolderOfType(mailIds, if (spam) FolderTypes.SPAM else FolderTypes.INBOX)

    /** Moves the mail to its account's trash; a mail in the trash, or of an account without one, is deleted for good. */
    fun deleteMessageById(accountId: Long, mailId: Long) = database.runInTransaction(Runnable {
        val mail = mailDao.getMail(mailId) ?: return@Runnable
        val trash = folderDao.getFolderOfType(mail.accountId, FolderTypes.TRASH)
        if (trash == null || trash.id == mail.folderId) {
            database.attachmentDao().deleteAttachmentsOfMails(setOf(mailId))
            mailDao.deleteMails(setOf(mailId))
        } else {
            mailDao.moveMails(setOf(mailId), trash.id)
        }
    })

    fun moveMessages(mailIds: Set<Long>, targetFolderId: Long) = mailDao.moveMails(mailIds, targetFolderId)

    private fun moveToFolderOfType(mailIds: Set<Long>, type: Int) = database.runInTransaction(Runnable {
        for (mail in mailDao.getMails(mailIds)) {
            folderDao.getFolderOfType(mail.accountId, type)?.let { mailDao.moveMails(setOf(mail.id), it.id) }
        }
    })
}
