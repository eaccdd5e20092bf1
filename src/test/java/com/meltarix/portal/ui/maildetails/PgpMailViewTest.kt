package com.meltarix.portal.ui.maildetails

import android.content.Intent
import android.os.Looper
import com.meltarix.portal.app.MailApplication
import com.meltarix.portal.database.orm.Mail
import com.meltarix.portal.pgp.PgpEngine.Signature
import com.meltarix.portal.pgp.PgpKeyStore
import com.meltarix.portal.pgp.TestPgp
import com.meltarix.portal.stubs.StubServer
import com.meltarix.portal.ui.attachment.Attachment
import com.meltarix.portal.ui.maildetails.viewitem.DecryptionErrorViewItem
import com.meltarix.portal.ui.maildetails.viewitem.PublicKeyImportWidgetItem
import de.web.mobile.android.mail.R
import java.net.HttpURLConnection
import java.net.URL
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** PGP in the mail view screen, against the stub mail service, with keys made by the run. */
@RunWith(RobolectricTestRunner::class)
class PgpMailViewTest {
    private val app = (RuntimeEnvironment.getApplication() as MailApplication).appComponent
    private val server = StubServer(0)
    private val me = TestPgp("Me <me@example.com>", "secret")
    private val sender = TestPgp("Sender <sender@example.com>", "other")
    private val pgp = app.preferences.newAccount("me@example.com", 0).apply { isPgpEnabled = true }
    private val plain = app.preferences.newAccount("you@example.com", 0)

    init {
        app.preferences.preferences.edit().putString("services_base_url", server.baseUrl())
            .putString("${pgp.uuid}.pgpSecretKeys", me.armoredSecret).commit()
    }

    @After
    fun stop() = server.stop()

    private fun put(uuid: String, path: String, data: ByteArray) {
        val http = URL("${server.baseUrl()}mailservice/$uuid/$path").openConnection() as HttpURLConnection
        http.requestMethod = "PUT"
        http.doOutput = true
        http.outputStream.use { it.write(data) }
        assertEquals(204, http.responseCode)
    }

    /** Stores an encrypted mail (or, with [key], a mail carrying the sender's key) and opens it. */
    private fun open(id: Long, account: com.meltarix.portal.account.Account, key: Boolean = false): MailViewFragmentViewModel {
        if (app.mailProviderClient.getMail(id) == null) {
            put(account.uuid, "Mail/$id/body", if (key) "<p>Invitation</p>".toByteArray() else sender.encrypt("<p>Hello</p>", me))
            app.mailDatabase.mailDao().insertMails(Mail(id = id, uid = "u$id", accountId = account.id, sender = "Sender <sender@example.com>",
                mailBodyUri = "Mail/$id/body", bodyDownloaded = null, hasDisplayParts = true, hasHtmlDisplayPart = true, isTrusted = false, isEncrypted = !key))
            if (key) {
                put(account.uuid, "Mail/$id/key", sender.armoredPublic.toByteArray())
                app.mailDatabase.attachmentDao().insertAttachments(Attachment(id = id, mailId = id, accountId = account.id,
                    name = "sender.asc", contentType = "application/pgp-keys", attachmentUri = "Mail/$id/key"))
            }
        }
        val intent = Intent(RuntimeEnvironment.getApplication(), MailViewActivity::class.java).putExtra(MailViewActivity.EXTRA_MAIL_ID, id)
        val activity = Robolectric.buildActivity(MailViewActivity::class.java, intent).setup().get()
        return (activity.supportFragmentManager.fragments[0] as MailViewFragment).viewModel
    }

    private fun await(what: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (what()) return
            Thread.sleep(25)
        }
        throw AssertionError("timed out")
    }

    @Test
    fun decryptsWithThePasswordAndKeepsASavedOne() {
        val vm = open(1, pgp)
        await { vm.askForPasswordViewItemLiveData.value != null }
        assertEquals(4, vm.mailBodyItem.value!!.state)

        vm.startDecrypting("wrong", false)
        await { vm.decryptionErrorLiveData.value != null }
        assertEquals(DecryptionErrorViewItem(R.string.pgp_decryption_wrong_password), vm.decryptionErrorLiveData.value)

        vm.startDecrypting("secret", true)
        await { vm.mailLiveData.value?.decrypted == true }
        assertEquals("<p>Hello</p>", vm.mailBodyItem.value!!.text)
        assertEquals(Signature.UNKNOWN_KEY, vm.pgpSignatureLiveData.value!!.signature)
        assertEquals("secret", PgpKeyStore(app.preferences).savedPassword(pgp.uuid))

        // The saved password opens the mail again without asking; with the sender's key the signature checks out.
        PgpKeyStore(app.preferences).importPublicKeys(pgp.uuid, sender.armoredPublic.toByteArray())
        val again = open(1, pgp)
        await { again.mailLiveData.value?.decrypted == true }
        assertNull(again.askForPasswordViewItemLiveData.value)
        assertEquals(Signature.VALID, again.pgpSignatureLiveData.value!!.signature)
    }

    @Test
    fun withoutPgpTheStoredBodyIsShown() {
        val vm = open(2, plain)
        await { vm.mailBodyItem.value?.bodyUri?.isPresent == true }
        assertNull(vm.askForPasswordViewItemLiveData.value)
    }

    @Test
    fun invitationImportsTheSendersKeyAndAKeyAttachmentNeedsPgp() {
        val vm = open(3, pgp, key = true)
        await { vm.keyImportWidgetLiveData.value != null }
        assertEquals(PublicKeyImportWidgetItem("sender.asc"), vm.keyImportWidgetLiveData.value)
        vm.downloadAndImportPublicKey()
        await { vm.pgpKeyImportLiveData.value != null }
        assertEquals(listOf("Sender <sender@example.com>"), vm.pgpKeyImportLiveData.value!!.content.userIds)
        // Now the sender is known: the invitation says so, and the sender's signatures check out.
        val known = open(3, pgp, key = true)
        await { known.messageLiveData.value != null }
        assertEquals(R.string.pgp_invite_key_already_imported, known.messageLiveData.value)
        known.openPublicKeyAttachment(3)
        await { known.pgpKeyImportLiveData.value != null }
        assertEquals(1, PgpKeyStore(app.preferences).publicKeys(pgp.uuid).size())

        val noPgp = open(4, plain, key = true)
        await { noPgp.keyImportWidgetLiveData.value != null }
        noPgp.openPublicKeyAttachment(4)
        await { noPgp.askForPgpActivationView.value == true }
        assertEquals(0, PgpKeyStore(app.preferences).publicKeys(plain.uuid).size())
    }
}
