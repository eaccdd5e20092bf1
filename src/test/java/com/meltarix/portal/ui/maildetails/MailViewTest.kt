/*
 * Drives the mail view screen from the app's start, with seeded mails and a stub mail service.
 * Each mail gets a local HTML body with an inline image that refers to a content id. The stub's
 * paths match the mail and attachment URIs the helpers store, and service() fills or reads those
 * paths. open() builds MailViewActivity from an intent and returns its fragment. The tests then
 * act on views, menus and dialogs, and check the database, the stub, toasts and tracking. The
 * polling helpers idle the main looper because loading, actions and dialogs finish asynchronously.
 */
package com.meltarix.portal.ui.maildetails

import android.app.AlertDialog
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.Toolbar
import androidx.core.view.children
import androidx.lifecycle.LiveData
import com.fasterxml.jackson.databind.ObjectMapper
import com.meltarix.portal.android.database.room.entities.FolderEntity
import com.meltarix.portal.android.database.room.entities.InboxAdEntity
import com.meltarix.portal.android.mail.mailsync.response.Loading
import com.meltarix.portal.android.mail.tracking.DisplayedMailState
import com.meltarix.portal.app.MailApplication
import com.meltarix.portal.database.MailListItemTypeHelper
import com.meltarix.portal.database.orm.Mail
import com.meltarix.portal.model.Folder
import com.meltarix.portal.smartinbox.SmartHeaderType
import com.meltarix.portal.stubs.StubServer
import com.meltarix.portal.ui.attachment.Attachment
import com.meltarix.portal.ui.maillist.MailListActivity
import com.meltarix.portal.ui.maillist.await
import de.web.mobile.android.mail.R
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The mail view screen from the app's start against the stubs/ mail service, with seeded mails. */
@RunWith(RobolectricTestRunner::class)
class MailViewTest {

    private val server = StubServer(0)
    private val app = (RuntimeEnvironment.getApplication() as MailApplication).appComponent
    /**
     * The account is created when the test instance is built, before any mail or folder is
     * inserted for it.
     */
    private val account = app.preferences.newAccount("anna@example.com", 0)
    private val mails = app.mailDatabase.mailDao()
    private val prefs = app.preferences.preferences
    /**
     * The inbox is the folder of type 0 and is the default folder for every seeded mail and every
     * opened screen.
     */
    private val inbox = folder(0)

    init {
        // Set before any screen opens, so each request from the app goes to this test's stub
        // server.
        services(server.baseUrl())
    }

    @After
    fun stop() = server.stop()

    private fun services(url: String) = prefs.edit().putString("services_base_url", url).commit()

    /**
     * Each call inserts a new folder named after its type and returns its id, so the same type can
     * be added more than once.
     */
    private fun folder(type: Int) = app.mailDatabase.folderDao().insertFolders(FolderEntity(accountId = account.id, type = type, name = "$type"))[0]

    /**
     * The seeded body holds an image with a cid:logo reference, which the external content test
     * resolves through an attachment. bodyDownloaded 1 and a local body file mean the body is
     * already present. The change block runs after these defaults, so it can override them. The
     * returned value is the generated row id, while the stub paths use the uid number.
     */
    private fun mail(uid: Int, change: Mail.() -> Unit = {}): Long {
        val body = File(app.context.filesDir, "seed$uid.html").apply { writeText("<img src=\"cid:logo\">") }
        return mails.insertMails(Mail(uid = "../../Mail/$uid", accountId = account.id, folderId = inbox, bodyDownloaded = 1, isTrusted = false,
            localBodyUri = "file://$body", mailBodyUri = "Mail/$uid/body", hasHtmlDisplayPart = true).apply(change))[0]
    }

    /**
     * The attachment's URI points at the stub path for attachment n of the mail, which service()
     * can fill beforehand.
     */
    private fun attachment(mailId: Long, n: Int, name: String, contentId: String? = null, temporaryUri: String? = null) = app.mailDatabase.attachmentDao()
        .insertAttachments(Attachment(mailId = mailId, accountId = account.id, name = name, contentType = "text/plain",
            contentId = contentId, attachmentUri = "Mail/$mailId/attachments/$n", temporaryUri = temporaryUri))[0]

    /**
     * With put, the text is sent as the PUT body, which the tests use to seed stub content.
     * Responses from 400 up are read from the error stream, and a missing stream gives an empty
     * string.
     */
    private fun call(path: String, put: String? = null): String = (URL(server.baseUrl() + path).openConnection() as HttpURLConnection).run {
        put?.let { requestMethod = "PUT"; doOutput = true; outputStream.use { out -> out.write(it.toByteArray()) } }
        (if (responseCode < 400) inputStream else errorStream)?.use { it.reader().readText() }.orEmpty()
    }

    private fun service(path: String, put: String? = null) = call("mailservice/${account.uuid}/$path", put)

    /**
     * setup() takes the activity through its start, and the fragment is assumed to be the only
     * one. A caller's own intent replaces the default one, and mailId is then ignored.
     */
    private fun open(mailId: Long, intent: Intent = Intent().putExtra(MailViewActivity.EXTRA_MAIL_ID, mailId).putExtra(MailViewActivity.EXTRA_FOLDER_ID, inbox)) =
        Robolectric.buildActivity(MailViewActivity::class.java, intent).setup().get().supportFragmentManager.fragments[0] as MailViewFragment

    private fun <T : View> MailViewFragment.view(id: Int) = requireView().requireViewById<T>(id)

    /**
     * Polls until the toolbar menu has items, because the menu is filled only after the mail has
     * loaded.
     */
    private fun MailViewFragment.menu(): Menu = await { view<Toolbar>(R.id.mail_view_toolbar).menu.takeIf { it.size() > 0 } }

    private fun MailViewFragment.rows() = view<LinearLayout>(R.id.mail_view_attachments).children.map { it as ViewGroup }.toList()

    private fun ViewGroup.texts() = children.map { (it as TextView).text }.joinToString(" ")

    private fun toasted(text: Int) = await { ShadowToast.showedToast(app.context.getString(text)) }

    private fun <T> await(data: LiveData<T>, test: (T) -> Boolean = { true }): T = await { data.value?.takeIf(test) }

    /**
     * Thirty rounds of idling the looper with 10 ms pauses give pending work about 300 ms to
     * finish when there is no state to wait for.
     */
    private fun settle(times: Int = 30) = repeat(times) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }

    /**
     * With no active network, the app sees itself as offline.
     */
    private fun offline() = shadowOf(app.context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)

    @Test
    fun tappingMailsInTheListOpensThemRead() {
        // Newer dates are listed first, so "First" (date 2) is at position 0.
        val ids = listOf(mail(30) { subject = "First"; sender = "ann"; date = 2 }, mail(31) { subject = "Second"; sender = "bob"; date = 1 })
        val list = Robolectric.buildActivity(MailListActivity::class.java, MailListActivity.intent(app.context, account.id, Folder.ImapFolder(inbox))).setup().get()
        val listView = await { list.requireViewById<ListView>(R.id.mail_list).takeIf { it.count == 2 } }
        for ((position, id) in ids.withIndex()) {
            listView.performItemClick(null, position, 0)
            // The list's started intent opens the screen, so the mail id comes from the list click
            // instead of the 0 passed here.
            val screen = open(0, shadowOf(list).nextStartedActivity)
            assertTrue(await { shadowOf(screen.view<WebView>(R.id.mail_view_body)).lastLoadedUrl }.endsWith("seed${30 + position}.html"))
            val header = screen.view<Toolbar>(R.id.mail_view_toolbar).run { "$title $subtitle" }
            // Opening a mail from the list marks it read.
            assertEquals(listOf("First ann", "Second bob")[position] to false, header to mails.getMail(id)!!.isUnread)
            assertEquals(DisplayedMailState(id, true), app.tracker.displayedMailState)
        }
    }

    @Test
    fun opensUndownloadedAndAdMailsWithTheLoadingIndicator() {
        val release = CountDownLatch(1)
        // The body response is held back until the latch is released, so the loading indicator can
        // be seen while the download is pending.
        server.handle("/mailservice/${account.uuid}/Mail/2/body") { release.await(); StubServer.respond(it, 200, "text/html", "<p>downloaded</p>".toByteArray()) }
        // With no local body and no download flag, the screen must download the body from the
        // stub.
        val screen = open(mail(2) { localBodyUri = null; bodyDownloaded = null })
        val loading = screen.view<View>(R.id.mail_view_loading)
        await { loading.visibility == View.VISIBLE }
        release.countDown()
        val uri = await(screen.viewModel.mailBodyItem) { it.bodyUri.isPresent }.bodyUri.value
        // The downloaded HTML is written to the file behind the body URI, and the web view loads
        // that file.
        assertEquals("<p>downloaded</p>" to uri, File(Uri.parse(uri).path!!).readText() to shadowOf(screen.view<WebView>(R.id.mail_view_body)).lastLoadedUrl)
        assertEquals(View.GONE, await { loading.visibility.takeIf { it == View.GONE } })

        // The ad row is inserted on another thread, and join() makes it exist before the screen
        // opens.
        Thread { app.inboxAdDatabase.inboxAdDao().insertInboxAds(InboxAdEntity("ad-1", "Offer", "Buy now", "https://ads.example")) }
            .apply { start() }.join()
        // An inbox ad mail is linked to its ad by its uid.
        val ad = open(mail(3) { itemType = MailListItemTypeHelper.INBOX_AD; uid = "ad-1" })
        assertEquals("Offer", await(ad.viewModel.inboxAdLiveData).title)
        assertTrue(shadowOf(ad.view<WebView>(R.id.mail_view_body)).lastLoadDataWithBaseURL.data.contains("Buy now"))
    }

    @Test
    fun aFailedDownloadShowsTheTextBody() {
        val vm = open(mail(4) { bodyDownloaded = null; textBody = "Hello\nworld" }).viewModel
        val messages = mutableListOf<Int>().also { list -> vm.messageLiveData.observeForever { list += it } }
        // When the download fails, the plain text body is shown as HTML, with line breaks turned
        // into br tags.
        assertEquals("<html><body>Hello<br>world</body></html>", await(vm.mailBodyItem) { it.text != null }.text)
        toasted(R.string.error_mail_body_loading)
        offline()
        // Offline, the retry shows the preview message instead of the loading error.
        vm.downloadEmailBody()
        toasted(R.string.error_mail_body_preview_shown)
        vm.downloadEmailBody()
        settle()
        // The second offline retry does not post the preview message again.
        assertEquals(1, messages.count { it == R.string.error_mail_body_preview_shown })
    }

    @Test
    fun externalContentLoadsByTheRulesOrOnRequest() {
        val id = mail(5) { hasImages = true; hasAttachments = true }
        // The content id matches the cid:logo reference in the seeded body, and the stub holds the
        // image data.
        attachment(id, 1, "logo.png", "<logo>")
        service("Mail/$id/attachments/1", "PNG")
        val screen = open(id)
        val (hint, web) = screen.view<View>(R.id.mail_view_load_external_content) to screen.view<WebView>(R.id.mail_view_body)
        await { hint.visibility == View.VISIBLE }
        // For a mail that is not trusted, external content starts blocked and network images stay
        // off until the user asks for them.
        assertEquals(false to true, screen.viewModel.loadExternalContent.value to web.settings.blockNetworkImage)
        // A sender whose trust is unknown (null) also gets the hint.
        val unknownSender = open(mail(6) { hasImages = true; isTrusted = null })
        await { unknownSender.view<View>(R.id.mail_view_load_external_content).visibility == View.VISIBLE }
        hint.performClick()
        assertEquals(View.GONE to false, hint.visibility to web.settings.blockNetworkImage)
        val inlined = await { shadowOf(web).lastLoadedUrl?.takeIf { "inlined_body_" in it } } // on the same screen
        // After the request, the cid reference is replaced by a local file URL and the rewritten
        // body is loaded.
        assertTrue(File(Uri.parse(inlined).path!!).readText().startsWith("<img src=\"file:"))
        // The choice is stored on the mail, so reopening it loads external content at once.
        assertTrue(mails.getMail(id)!!.shouldShowPictures)

        val again = open(id)
        assertEquals(true, await(again.viewModel.loadExternalContent))
        assertEquals(false, again.view<WebView>(R.id.mail_view_body).settings.blockNetworkImage)
    }

    @Test
    fun mailActionsChangeTheStoreAndCloseTheScreenWhenTheMailLeaves() {
        val (spam, trash, archive) = listOf(6, 3, 7).map { folder(it) }
        val id = mail(7)
        val screen = open(id)
        val menu = screen.menu()
        await { !mails.getMail(id)!!.isUnread }
        val visible = { (0 until menu.size()).map { menu.getItem(it) }.filter { it.isVisible }.map { it.itemId } }
        // These are the items visible for an unstarred inbox mail that has been read.
        assertEquals(listOf(R.id.toggle_star, R.id.mark_unread, R.id.delete, R.id.move, R.id.mark_as_spam, R.id.print), visible())
        menu.performIdentifierAction(R.id.toggle_star, 0)
        // The star action takes effect at once, so the menu title changes.
        assertEquals("Mark as not starred", menu.findItem(R.id.toggle_star).title)
        menu.performIdentifierAction(R.id.mark_unread, 0)
        settle()
        assertEquals(true to true, mails.getMail(id)!!.let { it.isStarred to it.isUnread })
        menu.performIdentifierAction(R.id.move, 0)
        // The third item of the move dialog is the archive folder. Moving the mail out of the
        // shown folder finishes the screen.
        shadowOf(await { ShadowDialog.getLatestDialog() } as AlertDialog).clickOnItem(2)
        assertEquals(archive to true, mails.getMail(id)!!.folderId to screen.requireActivity().isFinishing)
        // Each action closes its screen, so the mail is reopened each time. Mark as not spam is
        // visible only once the mail is in spam.
        for ((action, folder) in listOf(R.id.mark_as_spam to spam, R.id.mark_as_not_spam to inbox, R.id.delete to trash)) {
            val next = open(id)
            await { next.menu().findItem(action).isVisible }
            next.menu().performIdentifierAction(action, 0)
            assertEquals(folder to true, mails.getMail(id)!!.folderId to next.requireActivity().isFinishing)
        }
    }

    @Test
    fun printingIsRefusedForEncryptedOrMissingBodies() {
        // An encrypted mail and a mail whose body is not downloaded each give their own refusal
        // toast.
        for ((id, message) in mapOf(mail(9) { isEncrypted = true } to R.string.mail_view_encrypted_printing_not_supported,
            mail(10) { bodyDownloaded = 0 } to R.string.mail_view_printing_not_possible)) {
            val screen = open(id)
            await(screen.viewModel.mailBodyItem)
            screen.menu().performIdentifierAction(R.id.print, 0)
            toasted(message)
        }
    }

    @Test
    fun readReceiptsAreOfferedThenSentOrDenied() {
        for ((uid, button) in listOf(11 to BUTTON_POSITIVE, 12 to BUTTON_NEGATIVE)) {
            // The uid's body path on the stub is filled, so the body loads before the read receipt
            // dialog appears.
            service("Mail/$uid/body", "<p/>")
            val id = mail(uid) { dispositionNotificationExpected = true }
            open(id)
            (await { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } } as AlertDialog).getButton(button).performClick()
            // The stub stores the answer at the mail's disposition notification path: "displayed"
            // when accepted, "denied" when refused.
            assertEquals(if (button == BUTTON_POSITIVE) "displayed" else "denied", await { service("Mail/$uid/body/dispositionNotification").ifEmpty { null } })
            await { mails.getMail(id)!!.takeIf { !it.dispositionNotificationExpected } } // answered: not asked again
        }
        // Here the mail is in a folder of type 2, and with the body loaded and the looper settled,
        // no dialog is showing.
        val inSent = open(mail(13) { dispositionNotificationExpected = true; folderId = folder(2) })
        await(inSent.viewModel.mailBodyItem)
        settle()
        assertNull(ShadowDialog.getLatestDialog()?.takeIf { it.isShowing })
    }

    @Test
    fun attachmentsAreListedAndSavedOnTheDeviceOrInTheCloud() {
        val id = mail(15)
        attachment(id, 1, "a.txt", temporaryUri = "tmp")
        attachment(id, 2, "gone.txt")
        // Only three rows are listed for the four attachments, and the one with an empty name is
        // not among them.
        attachment(id, 3, "")
        // key.asc has no attachment URI, and its row has an extra action to open the key.
        app.mailDatabase.attachmentDao().insertAttachments(Attachment(mailId = id, accountId = account.id, name = "key.asc", contentType = "text/plain"))
        service("Mail/$id/attachments/1", "content")
        val screen = open(id)
        val rows = await { screen.rows().takeIf { it.size == 3 } }
        assertEquals(listOf("a.txt Save Save to cloud", "gone.txt Save Save to cloud", "key.asc Save Save to cloud Open key"), rows.map { it.texts() })
        // In each row, child 1 is Save and child 2 is Save to cloud.
        rows[0].getChildAt(1).performClick()
        toasted(R.string.attachment_saved)
        assertEquals("content", File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "a.txt").readText())
        // gone.txt has nothing behind it on the stub, so saving it fails.
        rows[1].getChildAt(1).performClick()
        toasted(R.string.attachment_not_saved)
        rows[0].getChildAt(2).performClick()
        toasted(R.string.attachment_saved_to_cloud)
        // The upload URI the cloud save reports points to the stub, which returns the uploaded
        // content.
        assertEquals("content", call(screen.viewModel.saveToCloudLiveData.value!!.content.resumableUploadUri.removePrefix(server.baseUrl())))
        // These steps run in order and their changes add up: the broken base URL stays in place
        // for the next save, and the last step also goes offline.
        val errors = listOf({ rows[1].getChildAt(2).performClick() } to R.string.tus_upload_error_cant_extract_temp_url,
            { services("http://localhost:1/"); rows[0].getChildAt(2).performClick() } to R.string.tus_upload_error_transfer_general,
            { rows[0].getChildAt(1).performClick() } to R.string.msgAttachmentsCouldNotBeLoaded,
            { offline(); rows[0].getChildAt(1).performClick() } to R.string.toast_no_connection)
        for ((action, message) in errors) {
            action()
            toasted(message)
        }
    }

    @Test
    fun unsubscribesFromNewsletters() {
        // A mail without an unsubscribe URI hides the action.
        assertEquals(false, open(mail(14)).menu().findItem(R.id.unsubscribe).isVisible)
        // A one-click unsubscribe posts to the stored URI. The stub accepts newsletter/a and
        // rejects any other path.
        for ((path, message) in mapOf("newsletter/a" to R.string.success_one_click_unsubscribe, "none" to R.string.error_one_click_unsubscribe)) {
            open(mail(16) { newsletterUnsubscribeUri = server.baseUrl() + path; isOneClickNewsletterUnsubscription = true })
                .menu().performIdentifierAction(R.id.unsubscribe, 0)
            toasted(message)
        }
        assertEquals("unsubscribed", call("newsletter/a"))
        // Without one-click unsubscribe, the action opens the link in another app instead.
        val byLink = open(mail(17) { newsletterUnsubscribeUri = "https://news.example/unsubscribe" })
        byLink.menu().performIdentifierAction(R.id.unsubscribe, 0)
        assertEquals(Uri.parse("https://news.example/unsubscribe"), await { shadowOf(byLink.requireActivity()).nextStartedActivity }.data)
    }

    @Test
    fun theSmartHeaderShowsSmartActionsOrTheTeaser() {
        // Smart actions are looked up by the mail's uid, so this fills them for the mail seeded
        // with uid 18.
        service("Mail/18/smartActions", """[{"type":"TRACK","title":"Track","uri":"https://parcel.example/1"}]""")
        val header = { screen: MailViewFragment -> screen.view<TextView>(R.id.mail_view_smart_header) }
        val order = header(open(mail(18) { smartHeaderType = SmartHeaderType.ORDER }))
        await { order.text == "Track" }
        // Smart inbox is off for the account, so a newsletter mail shows the teaser instead of
        // actions.
        val newsletter = header(open(mail(19) { smartHeaderType = SmartHeaderType.NEWSLETTER }))
        await { newsletter.text == app.context.getString(R.string.mail_view_smart_inbox_teaser) }
        prefs.edit().putBoolean("${account.uuid}.smartInboxEnabled", true).commit()
        services("http://localhost:1/") // the request fails: Loading, posted before it, stays
        val failed = open(mail(20) { smartHeaderType = SmartHeaderType.ORDER })
        assertEquals(Loading, await(failed.viewModel.smartHeaderInfoLiveData).content.smartActionsLoadingState)
        settle()
        // After the failure the state is still Loading, and the header is hidden.
        assertEquals(Loading to View.GONE, failed.viewModel.smartHeaderInfoLiveData.value!!.content.smartActionsLoadingState to header(failed).visibility)
    }

    @Test
    fun tracksOpenedTrustedMailsPrintAndBodyLinks() {
        app.cocosConfigValues.values.edit().putBoolean("tracking2.enabled", true).commit()
        // A last send time of now keeps the events in storage, where the loop below reads them.
        prefs.edit().putLong("tracking2_last_send_time", System.currentTimeMillis()).commit()
        // This mail is not trusted. The exact set asserted below leaves no room for an interaction
        // event from it.
        await(open(mail(21) { trustedLogoId = "logo"; trustedCheckId = "check" }).viewModel.mailBodyItem)
        val id = mail(22) { isTrusted = true; trustedLogoId = "logo"; trustedCheckId = "check"; smartHeaderType = SmartHeaderType.ORDER }
        val screen = open(id)
        await(screen.viewModel.mailBodyItem)
        screen.menu().performIdentifierAction(R.id.print, 0)
        val web = screen.view<WebView>(R.id.mail_view_body)
        @Suppress("DEPRECATION")
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "https://shop.example/"))
        assertEquals(Uri.parse("https://shop.example/"), shadowOf(screen.requireActivity()).nextStartedActivity.data)
        var events = emptySet<String>()
        // Polls until five distinct interaction events are stored. Each is reduced to its action
        // type, label, result state and object type.
        while (events.size < 5) {
            settle(10)
            events = runBlocking { app.tracking2Component.provideCollector().eventsPerAccount.first() }[account.uuid].orEmpty()
                .mapNotNull { ObjectMapper().readTree(it.payload)["interactionInfo"] }
                .map { info -> listOf("actionType", "componentLabel", "componentResultState", "objectType").joinToString(" ") { info[it].asText() } }.toSet()
        }
        val trusted = "trustedLogoId=logo;trustedCheckId=check"
        assertEquals(setOf("MAILVIEW_PRINT  folderType=0 mail=$id",
            "TRUSTED_MAILDETAIL  folderType=0 $trusted", "PGA_MAILDETAIL null null mail=$id",
            "MAILVIEW_CLICK_BODY_LINK  folderType=0 mail=$id", "PGA_MAIL_LINK_CLICK null null $trusted;mailUid=22"), events)
    }
}
