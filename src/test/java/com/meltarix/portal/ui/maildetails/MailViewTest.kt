package com.meltarix.portal.ui.maildetails

import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebView
import androidx.lifecycle.LiveData
import com.fasterxml.jackson.databind.ObjectMapper
import com.meltarix.portal.android.database.room.entities.FolderEntity
import com.meltarix.portal.android.database.room.entities.InboxAdEntity
import com.meltarix.portal.android.mail.mailsync.response.Loading
import com.meltarix.portal.android.mail.mailsync.response.NotLoaded
import com.meltarix.portal.android.mail.mailsync.response.SmartAction
import com.meltarix.portal.android.mail.mailsync.response.SmartActionsResponse
import com.meltarix.portal.app.MailApplication
import com.meltarix.portal.database.MailListItemTypeHelper
import com.meltarix.portal.database.orm.Mail
import com.meltarix.portal.smartinbox.SmartHeaderType
import com.meltarix.portal.stubs.StubServer
import com.meltarix.portal.ui.attachment.Attachment
import com.meltarix.portal.ui.attachment.preview.AttachmentSaveStatus.FAILURE
import com.meltarix.portal.ui.attachment.preview.AttachmentSaveStatus.IN_PROGRESS
import com.meltarix.portal.ui.attachment.preview.AttachmentSaveStatus.SUCCESS
import com.meltarix.portal.util.OpenedFrom
import de.web.mobile.android.mail.R
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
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

/** The mail view screen from the app's start against the stubs/ mail service, with seeded mails. */
@RunWith(RobolectricTestRunner::class)
class MailViewTest {

    private val server = StubServer(0)
    private val app = (RuntimeEnvironment.getApplication() as MailApplication).appComponent
    private val account = app.preferences.newAccount("anna@example.com", 0)
    private val mails = app.mailDatabase.mailDao()
    private val prefs = app.preferences.preferences
    private val inbox = folder(0)

    init {
        services(server.baseUrl())
    }

    @After
    fun stop() = server.stop()

    private fun services(url: String) = prefs.edit().putString("services_base_url", url).commit()

    private fun folder(type: Int) = app.mailDatabase.folderDao().insertFolders(FolderEntity(accountId = account.id, type = type, name = "$type"))[0]

    private fun mail(uid: Int, change: Mail.() -> Unit = {}): Long {
        val body = File(app.context.filesDir, "seed$uid.html").apply { writeText("<img src=\"cid:logo\">") }
        return mails.insertMails(Mail(uid = "../../Mail/$uid", accountId = account.id, folderId = inbox, bodyDownloaded = 1, isTrusted = false,
            localBodyUri = "file://$body", mailBodyUri = "Mail/$uid/body", hasHtmlDisplayPart = true).apply(change))[0]
    }

    private fun attachment(mailId: Long, n: Int, name: String, contentId: String? = null) = app.mailDatabase.attachmentDao()
        .insertAttachments(Attachment(mailId = mailId, accountId = account.id, name = name, contentType = "text/plain",
            contentId = contentId, attachmentUri = "Mail/$mailId/attachments/$n"))[0]

    private fun call(path: String, put: String? = null): String = (URL(server.baseUrl() + path).openConnection() as HttpURLConnection).run {
        put?.let { requestMethod = "PUT"; doOutput = true; outputStream.use { out -> out.write(it.toByteArray()) } }
        (if (responseCode < 400) inputStream else errorStream)?.use { it.reader().readText() }.orEmpty()
    }

    private fun service(path: String, put: String? = null) = call("mailservice/${account.uuid}/$path", put)

    private fun open(mailId: Long): Pair<MailViewFragmentViewModel, WebView> {
        val intent = Intent().putExtra(MailViewActivity.EXTRA_MAIL_ID, mailId).putExtra(MailViewActivity.EXTRA_FOLDER_ID, inbox)
        val fragment = Robolectric.buildActivity(MailViewActivity::class.java, intent).setup().get().supportFragmentManager.fragments[0]
        return (fragment as MailViewFragment).viewModel to fragment.requireView().requireViewById<WebView>(R.id.mail_view_body)
    }

    private fun <T> await(data: LiveData<T>, test: (T) -> Boolean = { true }): T {
        repeat(500) {
            settle(1)
            data.value?.let { if (test(it)) return it }
        }
        throw AssertionError("timed out, last value ${data.value}")
    }

    private fun settle(times: Int = 30) = repeat(times) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }

    private fun offline() = shadowOf(app.context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)

    @Test
    fun opensStoredUndownloadedAndAdMails() {
        val (_, stored) = open(mail(1))
        settle()
        assertTrue(shadowOf(stored).lastLoadedUrl.endsWith("seed1.html"))
        service("Mail/2/body", "<p>downloaded</p>")
        val (vm, web) = open(mail(2) { localBodyUri = null; bodyDownloaded = null })
        val uri = await(vm.mailBodyItem) { it.bodyUri.isPresent }.bodyUri.value
        assertEquals("<p>downloaded</p>" to uri, File(Uri.parse(uri).path!!).readText() to shadowOf(web).lastLoadedUrl)

        Thread { app.inboxAdDatabase.inboxAdDao().insertInboxAds(InboxAdEntity("ad-1", "Offer", "Buy now", "https://ads.example")) }
            .apply { start() }.join()
        val (ad, adView) = open(mail(3) { itemType = MailListItemTypeHelper.INBOX_AD; uid = "ad-1" })
        assertEquals("Offer", await(ad.inboxAdLiveData).title)
        assertTrue(shadowOf(adView).lastLoadDataWithBaseURL.data.contains("Buy now"))
    }

    @Test
    fun aFailedDownloadShowsTheTextBody() {
        val (vm, _) = open(mail(4) { bodyDownloaded = null; textBody = "Hello\nworld" })
        val messages = mutableListOf<Int>().also { list -> vm.messageLiveData.observeForever { list += it } }
        assertEquals("<html><body>Hello<br>world</body></html>", await(vm.mailBodyItem) { it.text != null }.text)
        assertEquals(R.string.error_mail_body_loading, await(vm.messageLiveData))
        offline()
        vm.downloadEmailBody()
        await(vm.messageLiveData) { it == R.string.error_mail_body_preview_shown }
        vm.downloadEmailBody()
        settle()
        assertEquals(1, messages.count { it == R.string.error_mail_body_preview_shown })
    }

    @Test
    fun externalContentLoadsByTheRulesOrOnRequest() {
        val id = mail(5) { hasImages = true; hasAttachments = true }
        attachment(id, 1, "logo.png", "<logo>")
        service("Mail/$id/attachments/1", "PNG")
        val (vm, web) = open(id)
        assertEquals(View.VISIBLE, await(vm.loadExternalContentView))
        assertEquals(false to true, vm.loadExternalContent.value to web.settings.blockNetworkImage)
        vm.setLoadExternalContentForMail()
        assertEquals(View.GONE, vm.loadExternalContentView.value)
        repeat(100) { if (!mails.getMail(id)!!.shouldShowPictures) settle() }

        val (again, web2) = open(id)
        assertEquals(true, await(again.loadExternalContent))
        val inlined = await(again.mailBodyItem) { it.bodyUri.isPresent && "inlined_body_" in it.bodyUri.value }.bodyUri.value
        assertTrue(File(Uri.parse(inlined).path!!).readText().startsWith("<img src=\"file:"))
        assertEquals(false, web2.settings.blockNetworkImage)
    }

    @Test
    fun mailActionsChangeTheStore() {
        val (spam, trash, archive) = listOf(6, 3, 7).map { folder(it) }
        val id = mail(7)
        val (vm, _) = open(id)
        await(vm.currentMailLiveData)
        vm.toggleStar()
        vm.markAsUnread()
        assertEquals(true to true, mails.getMail(id)!!.let { it.isStarred to it.isUnread })
        vm.markMailAsRead()
        assertEquals(false, mails.getMail(id)!!.isUnread)
        for ((action, folder) in listOf({ vm.moveMail(archive) } to archive, vm::markAsSpam to spam, vm::markAsNoSpam to inbox, vm::deleteMail to trash)) {
            action()
            assertEquals(folder, mails.getMail(id)!!.folderId)
        }
    }

    @Test
    fun printingIsRefusedForEncryptedOrMissingBodies() {
        val cases = mapOf(mail(9) { isEncrypted = true } to R.string.mail_view_encrypted_printing_not_supported,
            mail(10) { bodyDownloaded = 0 } to R.string.mail_view_printing_not_possible)
        for ((id, message) in cases) {
            val (vm, web) = open(id)
            await(vm.mailBodyItem)
            vm.printMail("Subject", "from", "to", "today", web.context)
            settle()
            assertEquals(message, vm.messageLiveData.value)
        }
    }

    @Test
    fun readReceiptsAreOfferedThenSentOrDenied() {
        for ((uid, send) in listOf(11 to true, 12 to false)) {
            service("Mail/$uid/body", "<p/>")
            val (vm, _) = open(mail(uid) { dispositionNotificationExpected = true })
            assertEquals(true, await(vm.dispositionNotification))
            if (send) vm.sendDispositionNotification() else vm.denyDispositionNotification()
            assertEquals(send, await(vm.dispositionNotificationHandledLiveData))
            assertEquals(if (send) "displayed" else "denied", service("Mail/$uid/body/dispositionNotification"))
        }
        val sent = folder(2)
        val (inSent, _) = open(mail(13) { dispositionNotificationExpected = true; folderId = sent })
        await(inSent.mailBodyItem)
        settle()
        assertNull(inSent.dispositionNotification.value)
    }

    @Test
    fun attachmentsAreListedAndSaved() {
        val id = mail(15)
        val (saved, missing) = attachment(id, 1, "a.txt") to attachment(id, 2, "gone.txt")
        attachment(id, 3, "")
        service("Mail/$id/attachments/1", "content")
        val (vm, _) = open(id)
        assertEquals(listOf("a.txt", "gone.txt"), await(vm.attachmentsLiveData).map { it.attachment.name })
        for ((attachmentId, position) in listOf(saved to 0, missing to 1)) {
            vm.saveAttachmentOnDevice(attachmentId, position)
            val status = await(vm.saveAttachmentToFileStatusLiveData) {
                it.content.position == position && it.content.statusWrapper.status != IN_PROGRESS
            }.content.statusWrapper
            assertEquals(if (position == 0) SUCCESS else FAILURE, status.status)
            if (position == 0) assertEquals("content", File(status.uri!!.path!!).readText())
        }
        val uri = "Mail/$id/attachments/1"
        vm.saveToCloud(saved, uri, "a.txt", "tmp")
        val event = await(vm.saveToCloudLiveData).content
        assertEquals(listOf(account.uuid, "anna@example.com", saved), event.credentials.run { listOf(accountUuid, androidAccount.name, event.attachmentId) })
        assertEquals(server.baseUrl() + "mailservice/${account.uuid}/$uri", call(event.resumableUploadUri.removePrefix(server.baseUrl())))
        val errors = listOf({ vm.saveToCloud(saved, uri, "a.txt", null) } to R.string.tus_upload_error_cant_extract_temp_url,
            { services("http://localhost:1/"); vm.saveToCloud(saved, uri, "a.txt", "tmp") } to R.string.tus_upload_error_transfer_general,
            { vm.saveAttachmentOnDevice(saved, 0) } to R.string.msgAttachmentsCouldNotBeLoaded,
            { offline(); vm.saveAttachmentOnDevice(saved, 0) } to R.string.toast_no_connection)
        for ((action, message) in errors) {
            action()
            await(vm.attachmentErrorLiveData) { it.content == message }
        }
    }

    @Test
    fun unsubscribesFromNewsletters() {
        for ((path, message) in mapOf("newsletter/a" to R.string.success_one_click_unsubscribe, "none" to R.string.error_one_click_unsubscribe)) {
            val (vm, _) = open(mail(16) { newsletterUnsubscribeUri = server.baseUrl() + path; isOneClickNewsletterUnsubscription = true })
            await(vm.currentMailLiveData).let { vm.unsubscribeFromNewsletter() }
            assertEquals(message, await(vm.messageLiveData))
        }
        assertEquals("unsubscribed", call("newsletter/a"))
        val (byLink, _) = open(mail(17) { newsletterUnsubscribeUri = "https://news.example/unsubscribe" })
        await(byLink.currentMailLiveData).let { byLink.unsubscribeFromNewsletter() }
        assertEquals("https://news.example/unsubscribe", await(byLink.unsubscribeUriEvent).content)
    }

    @Test
    fun theSmartHeaderTeaserAsksForSmartActions() {
        service("Mail/18/smartActions", """[{"type":"TRACK","title":"Track","uri":"https://parcel.example/1"}]""")
        val (vm, _) = open(mail(18) { smartHeaderType = SmartHeaderType.ORDER })
        val order = await(vm.mailLiveData)
        vm.showSmartInboxTeaser(account.uuid, order)
        val data = await(vm.smartHeaderInfoLiveData) { it.content.smartActionsLoadingState != Loading }.content
        assertEquals(true to SmartActionsResponse(listOf(SmartAction("TRACK", "Track", "https://parcel.example/1"))),
            data.showSmartInboxTeaser to data.smartActionsLoadingState)
        prefs.edit().putBoolean("${account.uuid}.smartInboxEnabled", true).commit()
        val newsletter = await(open(mail(19) { smartHeaderType = SmartHeaderType.NEWSLETTER }).first.mailLiveData)
        vm.showSmartInboxTeaser(account.uuid, newsletter)
        val off = await(vm.smartHeaderInfoLiveData) { it.content.mailViewItem === newsletter }.content
        assertEquals(false to NotLoaded, off.showSmartInboxTeaser to off.smartActionsLoadingState)
        services("http://localhost:1/") // the request fails: Loading, posted before it, stays
        vm.showSmartInboxTeaser(account.uuid, order)
        assertEquals(Loading, await(vm.smartHeaderInfoLiveData) { it.content.mailViewItem === order }.content.smartActionsLoadingState)
    }

    @Test
    fun tracksTheCallsWithTheValuesGiven() {
        app.cocosConfigValues.values.edit().putBoolean("tracking2.enabled", true).commit()
        prefs.edit().putLong("tracking2_last_send_time", System.currentTimeMillis()).commit()
        val id = mail(20) { isTrusted = true; trustedLogoId = "logo"; trustedCheckId = "check"; smartHeaderType = SmartHeaderType.ORDER }
        val (vm, web) = open(id)
        await(vm.mailBodyItem)
        vm.printMail("Subject", "from", "to", "today", web.context)
        vm.trackTrustedMail()
        vm.trackPGAMail(id)
        vm.trackMailBodyLinkClick(OpenedFrom.NEWSLETTER_WEBVIEW)
        var events = emptySet<String>()
        while (events.size < 5) {
            settle(10)
            events = runBlocking { app.tracking2Component.provideCollector().eventsPerAccount.first() }[account.uuid].orEmpty()
                .mapNotNull { ObjectMapper().readTree(it.payload)["interactionInfo"] }
                .map { info -> listOf("actionType", "componentLabel", "componentResultState", "objectType").joinToString(" ") { info[it].asText() } }.toSet()
        }
        val trusted = "trustedLogoId=logo;trustedCheckId=check"
        assertEquals(setOf("MAILVIEW_PRINT  folderType=0 mail=$id",
            "TRUSTED_MAILDETAIL  folderType=0 $trusted", "PGA_MAILDETAIL null null mail=$id",
            "MAILVIEW_CLICK_BODY_LINK source=NLWV folderType=0 mail=$id", "PGA_MAIL_LINK_CLICK null null $trusted;mailUid=20"), events)
    }
}
