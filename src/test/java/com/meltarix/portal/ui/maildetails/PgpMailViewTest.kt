/*
 * Drives MailViewActivity under Robolectric through PGP decryption, public key import and the key
 * file check, against a local StubServer. Each test calls open. It uploads the mail body, and
 * optionally the sender's key, to the server through the app's mail service client. It then
 * inserts matching Mail and Attachment rows that point at those paths and builds the activity. The
 * test then polls with await, which drains the main looper and a queue of background runnables
 * until a condition holds. init points the app at the server and stores my armored secret key
 * before any test. After each test, stop stops the server and resets the Rx hooks.
 */
package com.meltarix.portal.ui.maildetails

import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.*
import com.meltarix.portal.account.Account
import com.meltarix.portal.app.MailApplication
import com.meltarix.portal.database.orm.Mail
import com.meltarix.portal.pgp.*
import com.meltarix.portal.stubs.StubServer
import com.meltarix.portal.ui.attachment.Attachment
import de.web.mobile.android.mail.R
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.*
import kotlinx.coroutines.flow.first
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

/** PGP in the mail view screen against the stub mail service, with keys made by the run. */
@RunWith(RobolectricTestRunner::class)
class PgpMailViewTest {
    // App component of the Robolectric application; preferences, databases, repositories and
    // tracking are all reached through it.
    private val app = (RuntimeEnvironment.getApplication() as MailApplication).appComponent
    private val server = StubServer(0)
    // Mails are encrypted to this identity, and its secret key is stored in init; "secret" is the
    // password the first test enters to decrypt.
    private val me = TestPgp("Me <me@example.com>", "secret")
    private val sender = TestPgp("Sender <sender@example.com>", "other")
    // PGP-enabled account used by most tests; plain, below, keeps PGP off so the activation prompt
    // can be checked.
    private val pgp = app.preferences.newAccount("me@example.com", 0).apply { isPgpEnabled = true }
    private val plain = app.preferences.newAccount("you@example.com", 0)
    private val keys = PgpKeyStore(app.preferences)

    // commit writes synchronously, so the service URL and the secret key stored under
    // "<uuid>.pgpSecretKeys" are in place before any activity reads them.
    init {
        app.preferences.preferences.edit().putString("services_base_url", server.baseUrl())
            .putString("${pgp.uuid}.pgpSecretKeys", me.armoredSecret).commit()
        // Tracking is on so the first test can wait for the PGP_MAIL_DECRYPTED event in the
        // collector.
        app.cocosConfigValues.values.edit().putBoolean("tracking2.enabled", true).commit()
    }

    @After
    fun stop() {
        server.stop()
        // Clears the IO scheduler handler set by invitationImportsTheSendersKeyOnce so it cannot
        // reach later tests.
        RxJavaPlugins.reset()
    }

    // Stores bytes on the server under the account's URL for path; mailBodyUri and attachmentUri
    // name the same paths, so the app downloads from there.
    private fun put(account: Account, path: String, data: ByteArray) = app.mailServiceClient.run {
        call(Request.Builder().url(url(account, path)).put(data.toRequestBody()).build())
    }

    /** Opens a mail of the sender, served by the mail service, encrypted to me (signed or not) or not, with the sender's key attached or not. */
    private fun open(id: Long, account: Account, encrypted: Boolean, key: Boolean, signed: Boolean = true): MailViewActivity {
        // The id goes into the text, so mail 1 must render "<p>Hello 1</p>" and mails from
        // different tests cannot be confused.
        put(account, "Mail/$id/body", if (encrypted) sender.encrypt("<p>Hello $id</p>", me, signed) else "<p>Hi</p>".toByteArray())
        // bodyDownloaded is null so the screen has to fetch the body; isEncrypted mirrors the
        // encrypted flag.
        app.mailDatabase.mailDao().insertMails(Mail(id = id, accountId = account.id, sender = "Sender <sender@example.com>", mailBodyUri = "Mail/$id/body",
            bodyDownloaded = null, hasDisplayParts = true, hasHtmlDisplayPart = true, isTrusted = false, isEncrypted = encrypted))
        if (key) {
            put(account, "Mail/$id/key", sender.armoredPublic.toByteArray())
            app.mailDatabase.attachmentDao().insertAttachments(Attachment(id = id, mailId = id, accountId = account.id,
                name = "sender.asc", contentType = "application/pgp-keys", attachmentUri = "Mail/$id/key"))
        }
        val intent = Intent(RuntimeEnvironment.getApplication(), MailViewActivity::class.java).putExtra(MailViewActivity.EXTRA_MAIL_ID, id)
        // setup runs the activity up to resumed; the controller is kept so a test can recreate the
        // same activity.
        return Robolectric.buildActivity(MailViewActivity::class.java, intent).setup().also { controller = it }.get()
    }

    private lateinit var controller: ActivityController<MailViewActivity>

    // Only filled while the IO scheduler handler routes work here; otherwise it stays empty and
    // await only idles the looper.
    private val background = ConcurrentLinkedQueue<Runnable>()

    // Up to 600 rounds of 25 ms sleep, about 15 s plus work time; a result of null or false starts
    // another round, and any other value is returned.
    private fun <T> await(what: () -> T?): T {
        repeat(600) {
            // run() gives Unit when a task was polled, so the loop idles again after each task,
            // because a task may post to the main looper, and stops once the queue is empty.
            do shadowOf(Looper.getMainLooper()).idle() while (background.poll()?.run() != null)
            what()?.takeIf { it != false }?.let { return it }
            Thread.sleep(25)
        }
        throw AssertionError("timed out")
    }

    // Skips a dismissed dialog, so after a wrong password this waits for the prompt to be shown
    // again.
    private fun dialog() = await { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } as AlertDialog? }

    private fun enterPassword(password: String, save: Boolean) = dialog().run {
        requireViewById<EditText>(R.id.pgp_password).setText(password)
        requireViewById<CheckBox>(R.id.pgp_save_password).isChecked = save
        getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    private fun MailViewActivity.shows(body: String, signature: String) {
        await { shadowOf(requireViewById<WebView>(R.id.mail_view_body)).lastLoadDataWithBaseURL?.data == body }
        assertEquals(signature, requireViewById<TextView>(R.id.mail_view_pgp_signature).text)
    }

    @Test
    fun decryptsWithThePasswordAndKeepsASavedOne() {
        val signed = open(1, pgp, encrypted = true, key = false)
        // A wrong password gives the toast and leaves decryption open, so the next enterPassword
        // finds a newly shown prompt.
        enterPassword("wrong", false)
        await { ShadowToast.getTextOfLatestToast() == signed.getString(R.string.pgp_decryption_wrong_password) }
        enterPassword("secret", true)
        // The mail is signed, but the sender's key was never imported, so the signature line
        // reports an unknown key.
        signed.shows("<p>Hello 1</p>", "Signed with an unknown key")
        // Ticking the save box stores the password under the account's uuid.
        assertEquals("secret", keys.savedPassword(pgp.uuid))
        runBlocking { withTimeout(10_000) { app.tracking2Component.provideCollector().eventsPerAccount
            .first { events -> events[pgp.uuid].orEmpty().any { "PGP_MAIL_DECRYPTED" in it.payload } } } }

        // The saved password opens the next mail without asking.
        open(2, pgp, encrypted = true, key = false, signed = false).shows("<p>Hello 2</p>", "Not signed")
        // The latest dialog is the one answered earlier; it is not showing, so mail 2 asked for
        // nothing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun invitationImportsTheSendersKeyOnce() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.from(background::add) } // background work in steps, each one shown
        val screen = open(3, pgp, encrypted = false, key = true)
        // The button is awaited until shown, because the key attachment is only recognised after
        // the background steps have run.
        await { screen.requireViewById<Button>(R.id.mail_view_pgp_key_import).takeIf { it.isShown } }.performClick()
        await { ShadowToast.getTextOfLatestToast() == "Public key imported: Sender <sender@example.com>" }
        // After recreate the import button stays hidden, so the imported state is re-read and not
        // kept in the old view.
        val rotated = controller.recreate().get()
        assertEquals(View.GONE, rotated.requireViewById<Button>(R.id.mail_view_pgp_key_import).visibility) // once imported, stays hidden
        // Opening the same key from the attachment list imports again; the second toast appears,
        // but the store still holds one key.
        await { rotated.requireViewById<View>(R.id.mail_view_attachments).touchables.firstOrNull { (it as Button).text == rotated.getString(R.string.attachment_open_key) } }.performClick()
        await { ShadowToast.shownToastCount() >= 2 }
        assertEquals(2, ShadowToast.shownToastCount())
        assertEquals(1, keys.publicKeys(pgp.uuid).size())
    }

    @Test
    fun withoutPgpNoPasswordIsAskedAndKeysAskForActivation() {
        val screen = open(4, plain, encrypted = true, key = true)
        await { screen.requireViewById<Button>(R.id.mail_view_pgp_key_import).takeIf { it.isShown } }.performClick()
        // No dialog has been shown at all, so the encrypted mail asked for no password; the
        // activation dialog appears only once dialog() runs the looper.
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(screen.getString(R.string.pgp_activation), shadowOf(dialog()).message)
        assertEquals(0, keys.publicKeys(plain.uuid).size())
    }

    @Test
    fun keyFilesAreRecognised() {
        // Pairs are content type to file name: pgp-keys counts whatever the name is, and
        // octet-stream counts through the upper-case .ASC name, while a signature or plain text
        // does not.
        val files = listOf("application/pgp-keys" to "key.txt", "application/octet-stream" to "0xAB.ASC",
            "application/pgp-signature" to "signature.asc", "text/plain" to "notes.txt")
        assertEquals(listOf(true, true, false, false), files.map { app.attachmentRepository.isAttachmentPublicKeyFile(it.first, it.second) })
    }
}
