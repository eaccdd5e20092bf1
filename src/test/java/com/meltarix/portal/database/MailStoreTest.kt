/*
 * Checks the mail store that the app's component builds, against a database seeded with six
 * folders in two accounts and four mails with fixed ids. One test runs a chain of enqueued
 * commands on mail 1, reads each resulting state from account 1's mail update stream, and then
 * deletes the mail for good from the trash. The other test checks the folder types reported for
 * sets of mails and for real and virtual folders. The folders and mails are inserted when each
 * test instance is built, before any test method runs.
 */
package com.meltarix.portal.database

import com.meltarix.portal.android.database.room.entities.FolderEntity
import com.meltarix.portal.android.database.room.entities.VirtualFolderEntity
import com.meltarix.portal.android.mail.types.FolderTypes.INBOX
import com.meltarix.portal.android.mail.types.FolderTypes.SENT
import com.meltarix.portal.android.mail.types.FolderTypes.SMART_FOLDER_OFFSET
import com.meltarix.portal.android.mail.types.FolderTypes.SPAM
import com.meltarix.portal.android.mail.types.FolderTypes.TRASH
import com.meltarix.portal.app.MailApplication
import com.meltarix.portal.database.orm.Mail
import com.meltarix.portal.helper.FolderHelper
import com.meltarix.portal.model.Folder
import com.meltarix.portal.ui.attachment.Attachment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The mail store as the app builds it: commands, mail updates and folder types. */
@RunWith(RobolectricTestRunner::class)
class MailStoreTest {

    /**
     * Every collaborator comes from the running application's component, so the test covers the
     * same wiring the app uses.
     */
    private val store = (RuntimeEnvironment.getApplication() as MailApplication).appComponent
    private val mails = store.mailDatabase.mailDao()

    // Account 1: inbox, spam, trash, sent; account 2: inbox, spam. Returns the folder ids.
    private val f = store.mailDatabase.folderDao().insertFolders(
        FolderEntity(accountId = 1, type = INBOX, name = "Inbox"),
        FolderEntity(accountId = 1, type = SPAM, name = "Spam"),
        FolderEntity(accountId = 1, type = TRASH, name = "Trash"),
        FolderEntity(accountId = 1, type = SENT, name = "Sent"),
        FolderEntity(accountId = 2, type = INBOX, name = "Inbox"),
        FolderEntity(accountId = 2, type = SPAM, name = "Spam")
    )

    /**
     * Mails 1 and 2 go into account 1's inbox, mail 3 into its sent folder, and mail 4 into
     * account 2's inbox. The tests rely on these fixed ids and folders.
     */
    init {
        mails.insertMails(
            Mail(id = 1, uid = "u1", accountId = 1, folderId = f[0]),
            Mail(id = 2, uid = "u2", accountId = 1, folderId = f[0]),
            Mail(id = 3, uid = "u3", accountId = 1, folderId = f[3]),
            Mail(id = 4, uid = "u4", accountId = 2, folderId = f[4])
        )
    }

    @Test
    fun eachCommandShowsInTheStoreAndInTheMailUpdates() {
        // The subscription starts before any command runs, so the first value seen is mail 1's
        // initial state: not starred, unread, in the inbox.
        val enqueuer = store.persistentCommandEnqueuer
        val updates = store.mailRepository.getMailUpdatesFlowable(1).test()
        val steps = listOf(
            { },
            { enqueuer.toggleStar(1, 1, true) },
            { enqueuer.toggleUnread(setOf(1L, 2L), false) },
            { enqueuer.setSpam(setOf(1L, 4L), true) },
            { enqueuer.setSpam(1, 1, false) },
            { enqueuer.toggleUnread(1, 1, true) },
            { enqueuer.toggleStar(setOf(1L), false) },
            { enqueuer.moveMessages(setOf(1L), f[3]) },
            { enqueuer.deleteMessageById(1, 1) }
        )
        // Each step is followed by a wait for one more update. The empty first step accounts for
        // the initial emission, so after step i exactly i + 1 values have arrived.
        steps.forEachIndexed { i, step -> step(); updates.awaitCount(i + 1) }
        // Traced for mail 1: star on, read, into account 1's spam folder f[1], back to the inbox,
        // unread again, star off, moved to sent f[3], then deleting moves it to trash f[2] instead
        // of removing it.
        assertEquals(
            listOf(
                Triple(false, true, f[0]), Triple(true, true, f[0]), Triple(true, false, f[0]),
                Triple(true, false, f[1]), Triple(true, false, f[0]), Triple(true, true, f[0]),
                Triple(false, true, f[0]), Triple(false, true, f[3]), Triple(false, true, f[2])
            ),
            updates.values().map { Triple(it.isStarred, it.isUnread, it.folderId) }
        )
        // Set forms change every mail given; spam goes to each mail's own account's spam folder.
        assertEquals(false, mails.getMail(2)!!.isUnread)
        // Mail 4 belongs to account 2, so setSpam put it into f[5], account 2's spam folder, not
        // f[1].
        assertEquals(f[5], mails.getMail(4)!!.folderId)

        // Deleting from the trash deletes for good, with the attachments.
        store.mailDatabase.attachmentDao().insertAttachments(Attachment(mailId = 1, accountId = 1, name = "a.pdf", contentType = "application/pdf"))
        // Mail 1 is now in the trash, so this second delete removes it from the store instead of
        // moving it.
        enqueuer.deleteMessageById(1, 1)
        assertNull(store.mailProviderClient.getMail(1))
        assertThrows(NoSuchElementException::class.java) { store.mailRepository.getMail(1) }
        assertEquals(emptyList<Attachment>(), store.attachmentRepository.getAttachmentsBlocking(1))
        // The count is still nine, so the permanent delete produced no further update on the
        // stream by this point.
        assertEquals(9, updates.values().size)
    }

    @Test
    fun folderTypesOfMailsAndFolders() {
        val repository = store.mailRepository
        // Mails 1, 2 and 4 are all in inbox folders, in two accounts, so the reported type appears
        // only once.
        assertEquals(listOf(INBOX), repository.getFolderTypesForMailIds(setOf(1L, 2L, 4L)))
        // Mails 1 and 3 give two types in no fixed order, so they are compared as a set.
        assertEquals(setOf(INBOX, SENT), repository.getFolderTypesForMailIds(setOf(1L, 3L)).toSet())
        assertEquals(emptyList<Int>(), repository.getFolderTypesForMailIds(emptySet()))

        val virtual = store.mailDatabase.folderDao().insertVirtualFolders(
            VirtualFolderEntity(accountId = 1, type = SMART_FOLDER_OFFSET + INBOX, name = "Newsletters")
        )[0]
        assertEquals(16, FolderHelper.getFolderType(null))
        assertEquals(SPAM, FolderHelper.getFolderType(Folder.ImapFolder(f[1])))
        // The virtual folder's stored type is SMART_FOLDER_OFFSET + INBOX, and the service type
        // removes the offset again.
        assertEquals(INBOX, store.folderHelperWrapper.getFolderServiceType(Folder.VirtualFolder(virtual)))
        val sent = store.folderRepository.getMailFolder(Folder.ImapFolder(f[3]))!!
        // This overload receives the already loaded folder entity next to the folder, and returns
        // the sent folder's type.
        assertEquals(SENT, store.folderHelperWrapper.getFolderServiceType(Folder.ImapFolder(sent.id), sent))
    }
}
