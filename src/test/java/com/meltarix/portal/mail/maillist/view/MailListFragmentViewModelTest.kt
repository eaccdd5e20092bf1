package com.meltarix.portal.mail.maillist.view

import com.meltarix.portal.android.database.room.entities.FolderEntity
import com.meltarix.portal.android.database.room.entities.VirtualFolderEntity
import com.meltarix.portal.app.MailApplication
import com.meltarix.portal.database.orm.Mail
import com.meltarix.portal.mail.maillist.ads.AdLoadFinished
import com.meltarix.portal.mail.maillist.data.FolderRepresentation
import com.meltarix.portal.mail.maillist.data.OrderRepresentation
import com.meltarix.portal.mail.maillist.data.SearchQueryRepresentation
import com.meltarix.portal.model.Folder
import com.meltarix.portal.model.MailList
import com.meltarix.portal.model.Order
import com.meltarix.portal.model.SearchQuery
import com.meltarix.portal.stubs.StubServer
import com.meltarix.portal.ui.maillist.await
import java.net.HttpURLConnection
import java.net.URL
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** M2: the mail list's flows, refresh and ad reload, from the app's mail list component. */
@RunWith(RobolectricTestRunner::class)
class MailListFragmentViewModelTest {

    private val server = StubServer(0)
    private val app = (RuntimeEnvironment.getApplication() as MailApplication).appComponent.apply {
        preferences.preferences.edit().putString("services_base_url", server.baseUrl()).commit()
    }
    private val first = app.preferences.newAccount("a@example.com", 0)
    private val second = app.preferences.newAccount("b@example.com", 1)
    private val folders = app.mailDatabase.folderDao()
    private val inbox = folders.insertFolders(FolderEntity(accountId = first.id, type = 0, name = "INBOX"))[0]
    private val otherInbox = folders.insertFolders(FolderEntity(accountId = second.id, type = 0, name = "INBOX"))[0]
    private val ids = app.mailDatabase.mailDao().insertMails(
        Mail(uid = "u1", accountId = first.id, folderId = inbox, subject = "hello", date = 2),
        Mail(uid = "u2", accountId = first.id, folderId = inbox, subject = "other", date = 1, isUnread = false),
        Mail(uid = "u3", accountId = second.id, folderId = otherInbox, subject = "hello too", date = 3)
    )

    @After
    fun stop() = server.stop()

    private fun open(accountId: Long, list: MailList) = app.mailListComponent.mailListFragmentViewModel().also {
        it.openMailList(accountId, app.preferences.getAccount(accountId)?.uuid ?: "", list)
        await<Boolean> { it.deferredUntilMailListLoaded!!.isCompleted }
    }

    private fun MailListFragmentViewModel.uids(count: Int) = await { mails.value?.map { it.uid }?.takeIf { it.size == count } }

    private fun newFlags() = (URL("${server.baseUrl()}mailservice/folders/${first.uuid}/INBOX/newFlags")
        .openConnection() as HttpURLConnection).run { inputStream.bufferedReader().readText() }

    @Test
    fun listsEmitTheirRepresentationAndMailsAndReloadOnAdLoad() {
        val folder = open(first.id, Folder.ImapFolder(inbox))
        assertEquals(FolderRepresentation(inbox, false, 0, "INBOX", false, 0, null), folder.mailListRepresentation.value)
        assertEquals(listOf("u1", "u2"), folder.uids(2))
        assertEquals(Folder.ImapFolder(inbox), folder.adPlacement)
        var deliveries = 0
        folder.mails.observeForever { deliveries++ }
        app.inboxAdsRepository.adLoadFinished.tryEmit(AdLoadFinished)
        await { deliveries == 2 }
        folder.setFilter(MailListFilter.UNREAD)
        assertEquals(listOf("u1"), folder.uids(1))

        val unified = open(-100, Folder.ImapFolder(inbox))
        assertEquals(listOf(inbox, otherInbox), unified.unifiedInboxFolders!!.map { it.id })
        assertEquals(listOf("u3", "u1", "u2"), unified.uids(3))

        val search = open(first.id, SearchQuery("hello"))
        assertEquals(SearchQueryRepresentation("hello") to listOf("u1"), search.mailListRepresentation.value to search.uids(1))
        val order = open(first.id, Order(listOf("u2")))
        assertEquals(OrderRepresentation(listOf("u2")) to listOf("u2"), order.mailListRepresentation.value to order.uids(1))
    }

    @Test
    fun refreshWithIndicatorMarksTheFolderFetchesAndEndsIt() {
        var refreshingWhileFetched = false
        server.handle("/mailservice/folders/${first.uuid}/INBOX/mails") {
            refreshingWhileFetched = folders.getFolder(inbox)!!.currentlyRefreshing
            StubServer.respondJson(it, 200, """[{"uid":"u1","subject":"changed","starred":true},{"uid":"r1"}]""")
        }
        val vm = open(first.id, Folder.ImapFolder(inbox))
        vm.refresh(true)
        val changed = await { vm.mails.value?.takeIf { it.size == 3 } }.first { it.uid == "u1" }
        assertTrue(refreshingWhileFetched && changed.id == ids[0] && changed.isStarred && changed.subject == "changed")
        assertTrue(await { folders.getFolder(inbox)!!.takeIf { !it.currentlyRefreshing } }.lastSynced > 0)
    }

    @Test
    fun virtualFolderClearsNewFlagsAndRefreshesItsFolderFromTheStub() {
        (URL("${server.baseUrl()}mailservice/folders/${first.uuid}/INBOX/mails").openConnection() as HttpURLConnection).run {
            requestMethod = "POST"; doOutput = true
            outputStream.use { it.write("""{"uid":"r2","subject":"from the service","date":9}""".toByteArray()) }
            assertEquals(201, responseCode)
        }
        assertEquals("1", newFlags())
        val view = folders.insertVirtualFolders(VirtualFolderEntity(accountId = first.id, type = 100, name = "Inbox view"))[0]
        val vm = open(first.id, Folder.VirtualFolder(view))
        assertEquals(FolderRepresentation(view, true, 0, "Inbox view", false, 0, 0), vm.mailListRepresentation.value)
        await { newFlags() == "0" }
        vm.refresh(false)
        assertEquals(listOf("r2", "u1", "u2"), vm.uids(3))
    }
}
