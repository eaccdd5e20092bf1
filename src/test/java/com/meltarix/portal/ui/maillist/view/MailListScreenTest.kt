/*
 * Tests the mail list screen under Robolectric, both through MailListFragmentViewModel and through
 * the MailListFragment action mode, against a local StubServer. Field initializers run in order:
 * the server URL goes into preferences first, then two accounts, four folders and four mails are
 * inserted. ids keeps the mail row ids in insertion order, so mail(i) reads back the i-th. Tests
 * open lists with open (view model only) or launch (activity). Both wait with the shared await.
 * launch also replaces the fragment's trackerHelper with a reflective proxy that records each
 * trackMailAction call in tracked.
 */
package com.meltarix.portal.ui.maillist.view

import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.PopupMenu
import com.meltarix.portal.android.database.room.entities.FolderEntity
import com.meltarix.portal.android.database.room.entities.VirtualFolderEntity
import com.meltarix.portal.android.mail.tracking.MailModuleTracker
import com.meltarix.portal.app.MailApplication
import com.meltarix.portal.database.orm.Mail
import com.meltarix.portal.mail.maillist.ads.AdLoadFinished
import com.meltarix.portal.mail.maillist.data.FolderRepresentation
import com.meltarix.portal.mail.maillist.data.SearchQueryRepresentation
import com.meltarix.portal.mail.maillist.view.MailListFragmentViewModel
import com.meltarix.portal.model.Folder
import com.meltarix.portal.model.MailList
import com.meltarix.portal.model.Order
import com.meltarix.portal.model.SearchQuery
import com.meltarix.portal.stubs.StandInActivity
import com.meltarix.portal.stubs.StubServer
import com.meltarix.portal.tracking.MailTrackerSections.*
import com.meltarix.portal.ui.maillist.MailComposeStarter
import com.meltarix.portal.ui.maillist.MailListActivity
import com.meltarix.portal.ui.maillist.MailListFragment
import com.meltarix.portal.ui.maillist.await
import de.web.mobile.android.mail.R
import java.net.HttpURLConnection
import java.net.URL
import java.lang.reflect.Proxy
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit.SECONDS
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The mail list screen from the app's start: its view model's flows, refresh and ad reload, and its action mode. */
@RunWith(RobolectricTestRunner::class)
class MailListScreenTest {

    private val server = StubServer(0)
    /**
     * apply runs before the accounts below are created, so every request they cause goes to this
     * server.
     */
    private val app = (RuntimeEnvironment.getApplication() as MailApplication).appComponent.apply {
        preferences.preferences.edit().putString("services_base_url", server.baseUrl()).commit()
    }
    private val account = app.preferences.newAccount("a@example.com", 0)
    private val id = account.id
    private val other = app.preferences.newAccount("b@example.com", 1).id
    private val folders = app.mailDatabase.folderDao()
    /**
     * Inserts one folder and returns its row id, the first and only element of the returned array.
     */
    private fun folder(accountId: Long, type: Int, name: String) = folders.insertFolders(FolderEntity(accountId = accountId, type = type, name = name))[0]
    private val inbox = folder(id, 0, "INBOX")
    private val archive = folder(id, 5, "Archive")
    private val spam = folder(id, 6, "Spam")
    private val otherInbox = folder(other, 0, "INBOX")
    /**
     * Dates set list order, newest first: the unified inbox lists u4 (4), u1 (3), u2 (2); u3 (1)
     * sits in spam.
     */
    private val ids = app.mailDatabase.mailDao().insertMails(
        Mail(uid = "u1", accountId = id, folderId = inbox, subject = "one", date = 3),
        Mail(uid = "u2", accountId = id, folderId = inbox, subject = "two", date = 2, isUnread = false),
        Mail(uid = "u3", accountId = id, folderId = spam, subject = "three", date = 1),
        Mail(uid = "u4", accountId = other, folderId = otherInbox, subject = "four", date = 4)
    )
    /**
     * One entry per trackMailAction call, holding its arguments in order: section, a folder type
     * value (0 for inbox, -101 for search), selected mail ids, account id and, on some calls, a
     * source label.
     */
    private val tracked = mutableListOf<List<Any?>>()
    /**
     * The server's own URL for the account's inbox; post and readText use it to seed and inspect
     * server state without the app.
     */
    private val inboxUrl = "${server.baseUrl()}mailservice/folders/${account.uuid}/INBOX"

    @After
    fun stop() = server.stop()

    /**
     * Builds a java.lang.reflect.Proxy of the interface whose every call is answered by answer
     * with the method name and arguments.
     */
    private fun <T> proxy(type: Class<T>, answer: (String, Array<Any?>?) -> Any?) =
        type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, args -> answer(method.name, args) })

    /**
     * Null once the row has been deleted.
     */
    private fun mail(index: Int) = app.mailDatabase.mailDao().getMail(ids[index])

    /**
     * Adds a mail to the server's inbox; anything but 201 fails the test.
     */
    private fun post(json: String) = (URL("$inboxUrl/mails").openConnection() as HttpURLConnection).run {
        requestMethod = "POST"; doOutput = true
        outputStream.use { it.write(json.toByteArray()) }
        assertEquals(201, responseCode)
    }

    /**
     * For an id with no account, such as -100, the uuid passed is ""; the wait ends when the view
     * model's deferred load completes.
     */
    private fun open(accountId: Long, list: MailList) = app.mailListComponent.mailListFragmentViewModel().also {
        it.openMailList(accountId, app.preferences.getAccount(accountId)?.uuid ?: "", list)
        await<Boolean> { it.deferredUntilMailListLoaded!!.isCompleted }
    }

    /**
     * Polls until mails holds exactly count items and returns their uids in list order.
     */
    private fun MailListFragmentViewModel.uids(count: Int) = await { mails.value?.map { it.uid }?.takeIf { it.size == count } }

    @Test
    fun listsEmitTheirRepresentationAndMailsAndReloadOnAdLoad() {
        val folder = open(id, Folder.ImapFolder(inbox))
        assertEquals(FolderRepresentation(inbox, false, 0, "INBOX", false, 0, null), folder.mailListRepresentation.value)
        assertEquals(listOf("u1", "u2") to Folder.ImapFolder(inbox), folder.uids(2) to folder.adPlacement)
        var deliveries = 0
        // observeForever gets the current value first, so deliveries is 1 before the emit.
        folder.mails.observeForever { deliveries++ }
        // The ad load signal makes the list deliver again, bringing deliveries to 2.
        app.inboxAdsRepository.adLoadFinished.tryEmit(AdLoadFinished)
        await { deliveries == 2 }

        // -100 covers both accounts' inboxes, so u4 of the other account comes first, by date.
        val unified = open(-100, Folder.ImapFolder(inbox))
        assertEquals(listOf(inbox, otherInbox) to listOf("u4", "u1", "u2"), unified.unifiedInboxFolders!!.map { it.id } to unified.uids(3))
        // Searching "t" in this account matches "two" and "three" but not "one"; "four" contains
        // no t and belongs to the other account anyway.
        val search = open(id, SearchQuery("t"))
        assertEquals(SearchQueryRepresentation("t") to listOf("u2", "u3"), search.mailListRepresentation.value to search.uids(2))
    }

    @Test
    fun refreshWithIndicatorMarksTheFolderFetchesAndEndsIt() {
        var refreshingWhileFetched = false
        // The handler runs on the server thread while the app fetches; it records whether the
        // folder was marked refreshing at that moment.
        server.handle("/mailservice/folders/${account.uuid}/INBOX/mails") {
            refreshingWhileFetched = folders.getFolder(inbox)!!.currentlyRefreshing
            StubServer.respondJson(it, 200, """[{"uid":"u1","subject":"changed","starred":true},{"uid":"r1"}]""")
        }
        val vm = open(id, Folder.ImapFolder(inbox))
        vm.refresh(true)
        // Three mails: u1, u2 and the new r1; u1 is found by uid, and its row is updated in place,
        // keeping ids[0].
        val changed = await { vm.mails.value?.takeIf { it.size == 3 } }.first { it.uid == "u1" }
        assertTrue(refreshingWhileFetched && changed.id == ids[0] && changed.isStarred && changed.subject == "changed")
        // Once the fetch ends, the refreshing flag is cleared and lastSynced is set.
        assertTrue(await { folders.getFolder(inbox)!!.takeIf { !it.currentlyRefreshing } }.lastSynced > 0)
        refreshingWhileFetched = false
        open(id, Folder.ImapFolder(otherInbox)).refresh(true) // another account's folder: the account's inbox is refreshed
        // The handler sees the flag on the first account's inbox again, which shows the refresh
        // was redirected there.
        await { refreshingWhileFetched && !folders.getFolder(inbox)!!.currentlyRefreshing }
        assertFalse(folders.getFolder(otherInbox)!!.currentlyRefreshing)
    }

    @Test
    fun virtualFolderClearsNewFlagsAndRefreshesItsFolderFromTheStub() {
        // The posted mail also raises the server's newFlags counter to "1".
        post("""{"uid":"r2","subject":"from the service","date":9}""")
        assertEquals("1", URL("$inboxUrl/newFlags").readText())
        // The virtual folder has no mails of its own; the refresh below fills it from the
        // account's inbox on the server.
        val view = folders.insertVirtualFolders(VirtualFolderEntity(accountId = id, type = 100, name = "Inbox view"))[0]
        val vm = open(id, Folder.VirtualFolder(view))
        assertEquals(FolderRepresentation(view, true, 0, "Inbox view", false, 0, 0), vm.mailListRepresentation.value)
        // Opening the virtual folder resets the server counter to "0" without a refresh.
        await { URL("$inboxUrl/newFlags").readText() == "0" }
        vm.refresh(false)
        // r2 (date 9) comes first, ahead of u1 and u2.
        assertEquals(listOf("r2", "u1", "u2"), vm.uids(3))
    }

    private fun launch(list: MailList, count: Int, accountId: Long = id): MailListFragment {
        // setup brings the activity to resumed; the fragment manager holds exactly one fragment,
        // the mail list.
        val activity = Robolectric.buildActivity(MailListActivity::class.java, MailListActivity.intent(app.context, accountId, list)).setup().get()
        val fragment = activity.supportFragmentManager.fragments.single() as MailListFragment
        fragment.actionModeMenuActions.trackerHelper = proxy(MailModuleTracker::class.java) { name, args ->
            if (name == "trackMailAction") tracked += args!!.toList()
            null
        }
        // Waits until the ListView shows the expected number of rows before the tracker proxy sees
        // any action.
        await { fragment.listView().count == count }
        return fragment
    }

    private fun MailListFragment.listView() = requireView().requireViewById<ListView>(R.id.mail_list)

    /**
     * Each long-click toggles one position; with no positions it only returns the menu of the
     * action mode that is still open.
     */
    private fun MailListFragment.select(vararg positions: Int) = run {
        positions.forEach { listView().onItemLongClickListener.onItemLongClick(listView(), null, it, 0) }
        shadowOf(Looper.getMainLooper()).idle()
        // Fails with a NullPointerException when no action mode is open.
        actionMode!!.menu
    }

    @Test
    fun folderActionsChangeTheStoreCloseTheModeAndTrack() {
        val fragment = launch(Folder.ImapFolder(inbox), 2)
        // u1 is unread, so the read toggle offers "Mark as read".
        val menu = fragment.select(0)
        assertEquals("Mark as read", menu.findItem(R.id.toggle_read).title)
        menu.performIdentifierAction(R.id.toggle_star, 0)
        assertEquals(true to listOf(MAILLIST_TOGGLE_STAR, 0, setOf(ids[0]), id), mail(0)!!.isStarred to tracked.last())
        // The menu stays usable after toggle_star, so the mode is still open; deselect_all then
        // closes it.
        menu.performIdentifierAction(R.id.select_all, 0)
        menu.performIdentifierAction(R.id.deselect_all, 0)
        assertEquals(listOf(MAILLIST_SELECT_ALL, 0, setOf(ids[0], ids[1]), id), tracked[1])
        assertEquals(listOf(MAILLIST_DESELECT_ALL, 0, setOf(ids[0], ids[1]), id) to null, tracked[2] to fragment.actionMode)

        // Makes startActivity throw when no activity resolves the intent, so the reply and forward
        // intents below must resolve.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        fragment.select(0).performIdentifierAction(R.id.reply, 0)
        val intent = shadowOf(fragment.requireActivity()).nextStartedActivity
        assertEquals(MailComposeStarter.ACTION_REPLY to ids[0], intent.action to intent.getLongExtra(MailComposeStarter.EXTRA_MAIL_ID, 0))
        // Reply closes the mode and adds an empty source label as a fifth argument.
        assertEquals(listOf(MAILLIST_REPLY, 0, setOf(ids[0]), id, "") to null, tracked.last() to fragment.actionMode)
        fragment.select(0).performIdentifierAction(R.id.forward, 0)
        val forward = shadowOf(fragment.requireActivity()).nextStartedActivity
        assertEquals(MailComposeStarter.ACTION_FORWARD to ids[0], forward.action to forward.getLongExtra(MailComposeStarter.EXTRA_MAIL_ID, 0))
        assertEquals(setOf(StandInActivity::class.java.name), listOf(intent, forward).map { app.context.packageManager.resolveActivity(it, 0)!!.activityInfo.name }.toSet())

        // The mode was closed by forward, so this starts a new selection with u2 alone; dialog
        // item 0 is the archive folder.
        fragment.select(1).performIdentifierAction(R.id.move, 0)
        shadowOf(await { ShadowDialog.getLatestDialog() } as AlertDialog).clickOnItem(0)
        assertEquals(archive to MOVE_MAILS_CLICK_ACTION_LIST, mail(1)!!.folderId to tracked.last()[0])

        // u2 has left the inbox, so only u1 remains at position 0.
        await { fragment.listView().count == 1 }
        fragment.select(0).performIdentifierAction(R.id.mark_as_spam, 0)
        assertEquals(spam to "Message moved", mail(0)!!.folderId to ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(MAILLIST_MARK_AS_SPAM, 0, setOf(ids[0]), id), tracked.last())
        // Marking as spam ends the mode, and u1 leaves the list.
        await { fragment.actionMode == null && fragment.listView().count == 0 }
    }

    @Test
    fun menuShowsItemsByFolderTypeSelectionAndSpamFolder() {
        val fragment = launch(Folder.ImapFolder(inbox), 2)
        // Inflates a fresh action mode menu and lets prepareMenu set visibility for a selection
        // proxy that reports count and the all-spam flag and gives false for every other query;
        // returns the ids of the visible items.
        fun visible(accountId: Long, folderType: Int, count: Int, allSpam: Boolean = false): Set<Int> {
            val menu = PopupMenu(fragment.requireContext(), fragment.requireView()).apply { inflate(R.menu.maillist_action_mode) }.menu
            val selection = proxy(MailSelectorInterface::class.java) { name, _ ->
                when (name) { "getSelectedCount" -> count; "isEverySelectionInSpam" -> allSpam; else -> false }
            }
            fragment.actionModeMenuActions.prepareMenu(selection, accountId, folderType, menu)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals("Mark as unread" to "Mark as starred", menu.findItem(R.id.toggle_read).title to menu.findItem(R.id.toggle_star).title)
            return (0 until menu.size()).map { menu.getItem(it) }.filter { it.isVisible }.map { it.itemId }.toSet()
        }
        val all = setOf(R.id.select_all, R.id.deselect_all, R.id.delete, R.id.reply, R.id.reply_all, R.id.forward, R.id.move,
            R.id.toggle_read, R.id.toggle_star, R.id.mark_as_spam)
        val reply = setOf(R.id.reply, R.id.reply_all)
        // One mail in an inbox shows every action; two mails drop reply, reply all and forward.
        assertEquals(all, visible(id, 0, 1))
        assertEquals(all - reply - R.id.forward, visible(id, 0, 2))
        // Type 6, the spam folder's type, with every selection in spam swaps mark as spam for mark
        // as not spam.
        assertEquals(all - reply - R.id.mark_as_spam + R.id.mark_as_not_spam, visible(id, 6, 1, allSpam = true))
        assertEquals(setOf(R.id.select_all, R.id.deselect_all, R.id.delete), visible(id, 4, 1))
        assertEquals(setOf(R.id.select_all, R.id.deselect_all, R.id.delete, R.id.toggle_star), visible(id, 1, 1))
        // The -100 list hides move.
        assertEquals(all - R.id.move, visible(-100, 0, 1))
        // The new account has spam folder name "-none-", and the -100 list then also hides mark as
        // spam.
        app.preferences.newAccount("c@example.com", 0).spamFolderName = "-none-"
        assertEquals(all - R.id.move - R.id.mark_as_spam, visible(-100, 0, 1))
    }

    @Test
    fun searchAndOrderListsTrackMixedFolderTypeAndSourceLabel() {
        val search = launch(SearchQuery("t"), 2)
        search.select(0).performIdentifierAction(R.id.select_all, 0)
        // Search results u2 and u3 track with folder type -101 and "source=search".
        assertEquals(listOf(MAILLIST_SELECT_ALL, -101, setOf(ids[1], ids[2]), id, "source=search"), tracked.last())
        search.select().performIdentifierAction(R.id.toggle_read, 0)
        // Both u2 and u3 end up read after the toggle.
        assertEquals(listOf(false, false), listOf(mail(1)!!.isUnread, mail(2)!!.isUnread))
        assertEquals(listOf(MAILLIST_TOGGLE_READ, -101, setOf(ids[1], ids[2]), id, "source=search"), tracked.last())

        // With full text search on, the label becomes "source=FTS", and delete removes u2's row,
        // so mail(1) is null.
        app.cocosConfigValues.values.edit().putBoolean("features.fullTextSearchEnabled", true).commit()
        search.select().performIdentifierAction(R.id.delete, 0)
        assertEquals(listOf(MAILLIST_DELETE, -101, setOf(ids[1], ids[2]), id, "source=FTS") to null, tracked.last() to mail(1))

        // An Order list tracks folder type 0 and "source=tnt".
        launch(Order(listOf("u1")), 1).select(0).performIdentifierAction(R.id.mark_as_not_spam, 0)
        assertEquals(listOf(MAILLIST_MARK_AS_NOT_SPAM, 0, setOf(ids[0]), id, "source=tnt"), tracked.last())
    }

    @Test
    fun commandsReachTheServiceSoARefreshKeepsThem() {
        // The server starts with u1 and u2 unread and unstarred, the state the commands must
        // change.
        listOf("u1", "u2").forEach { post("""{"uid":"$it","unread":true,"starred":false}""") }
        val fragment = launch(Folder.ImapFolder(inbox), 2)
        fragment.select(0).performIdentifierAction(R.id.toggle_read, 0)
        fragment.select().performIdentifierAction(R.id.toggle_star, 0)
        // Position 1 adds u2; position 0 was already selected, so long-clicking it removes u1, and
        // only u2 is deleted.
        fragment.select(1, 0).performIdentifierAction(R.id.delete, 0) // u2 only: no trash, so for good
        await { fragment.listView().count == 1 }
        fragment.select(0).performIdentifierAction(R.id.move, 0)
        shadowOf(await { ShadowDialog.getLatestDialog() } as AlertDialog).clickOnItem(0)
        val archiveUrl = inboxUrl.replace("INBOX", "Archive") + "/mails"
        listOf(fragment.viewModel, open(id, Folder.ImapFolder(archive))).forEach { it.refresh(false) } // at once: it waits for the commands
        await { folders.getFolder(inbox)!!.lastSynced > 0 && folders.getFolder(archive)!!.lastSynced > 0 }
        // On the server the inbox is empty, and the archive holds u1 as read and starred.
        assertEquals(listOf("[]", """[{"uid":"u1","unread":false,"starred":true}]"""), listOf("$inboxUrl/mails", archiveUrl).map { URL(it).readText() })
        // Locally u1 is in archive, read and starred, and u2's row is gone.
        assertEquals(listOf(archive, false, true, null), mail(0)!!.run { listOf(folderId, isUnread, isStarred) } + mail(1))
    }

    @Test
    fun unifiedInboxShowsItsRefreshAndTracksUnderTheMailsAccount() {
        app.cocosConfigValues.values.edit().putBoolean("tracking2.enabled", true).commit()
        app.preferences.preferences.edit().putLong("tracking2_last_send_time", System.currentTimeMillis()).commit()
        val answer = CountDownLatch(1)
        // The response waits for the latch, up to 5 s, so the indicator can be seen while the
        // refresh is still running.
        server.handle("/mailservice/folders/${account.uuid}/INBOX/mails") { answer.await(5, SECONDS); StubServer.respondJson(it, 200, "[]") }
        // Account -100 lists three mails: u4, u1 and u2.
        val fragment = launch(Folder.ImapFolder(inbox), 3, -100)
        val indicator = fragment.requireView().requireViewById<View>(R.id.mail_list_refreshing)
        fragment.requireView().requireViewById<View>(R.id.mail_list_refresh).performClick()
        await { indicator.visibility == View.VISIBLE }
        // Releasing the latch lets the fetch answer, and the indicator then hides.
        answer.countDown()
        await { indicator.visibility == View.GONE }

        // The real tracker replaces the proxy, so the event reaches the tracking collector.
        fragment.actionModeMenuActions.trackerHelper = app.tracker
        fragment.select(0).performIdentifierAction(R.id.toggle_star, 0) // u4, of the other account
        val otherUuid = app.preferences.getAccount(other)!!.uuid
        // The event is filed under the other account's uuid and names u4's row id.
        runBlocking { withTimeout(10_000) { app.tracking2Component.provideCollector().eventsPerAccount
            .first { events -> events[otherUuid].orEmpty().any { "MAILLIST_TOGGLE_STAR" in it.payload && "mails=${ids[3]}" in it.payload } } } }
    }
}
