package com.meltarix.portal.ui.maildetails

import android.content.Intent
import android.os.Looper
import com.meltarix.portal.account.Account
import com.meltarix.portal.app.MailApplication
import com.meltarix.portal.database.orm.Mail
import com.meltarix.portal.pgp.*
import com.meltarix.portal.pgp.PgpEngine.Signature
import com.meltarix.portal.stubs.StubServer
import com.meltarix.portal.ui.attachment.Attachment
import com.meltarix.portal.ui.maildetails.viewitem.*
import de.web.mobile.android.mail.R
import kotlinx.coroutines.*
import kotlinx.coroutines.flow.first
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

/** PGP in the mail view screen against the stub mail service, with keys made by the run. */
@RunWith(RobolectricTestRunner::class)
class PgpMailViewTest {
    private val app = (RuntimeEnvironment.getApplication() as MailApplication).appComponent
    private val server = StubServer(0)
    private val me = TestPgp("Me <me@example.com>", "secret")
    private val sender = TestPgp("Sender <sender@example.com>", "other")
    private val pgp = app.preferences.newAccount("me@example.com", 0).apply { isPgpEnabled = true }
    private val plain = app.preferences.newAccount("you@example.com", 0)
    private val keys = PgpKeyStore(app.preferences)

    init {
        app.preferences.preferences.edit().putString("services_base_url", server.baseUrl())
            .putString("${pgp.uuid}.pgpSecretKeys", me.armoredSecret).commit()
        app.cocosConfigValues.values.edit().putBoolean("tracking2.enabled", true).commit()
    }

    @After
    fun stop() = server.stop()

    private fun put(account: Account, path: String, data: ByteArray) = app.mailServiceClient.run {
        call(Request.Builder().url(url(account, path)).put(data.toRequestBody()).build())
    }

    /** Opens a mail of the sender, served by the mail service, encrypted to me or not, with the sender's key attached or not. */
    private fun open(id: Long, account: Account, encrypted: Boolean, key: Boolean): MailViewFragmentViewModel {
        put(account, "Mail/$id/body", if (encrypted) sender.encrypt("<p>Hello</p>", me) else "<p>Hi</p>".toByteArray())
        app.mailDatabase.mailDao().insertMails(Mail(id = id, accountId = account.id, sender = "Sender <sender@example.com>", mailBodyUri = "Mail/$id/body",
            bodyDownloaded = null, hasDisplayParts = true, hasHtmlDisplayPart = true, isTrusted = false, isEncrypted = encrypted))
        if (key) {
            put(account, "Mail/$id/key", sender.armoredPublic.toByteArray())
            app.mailDatabase.attachmentDao().insertAttachments(Attachment(id = id, mailId = id, accountId = account.id,
                name = "sender.asc", contentType = "application/pgp-keys", attachmentUri = "Mail/$id/key"))
        }
        return reopen(id)
    }

    private fun reopen(id: Long): MailViewFragmentViewModel {
        val intent = Intent(RuntimeEnvironment.getApplication(), MailViewActivity::class.java).putExtra(MailViewActivity.EXTRA_MAIL_ID, id)
        return (Robolectric.buildActivity(MailViewActivity::class.java, intent).setup().get().supportFragmentManager.fragments[0] as MailViewFragment).viewModel
    }

    private fun await(what: () -> Boolean) {
        repeat(200) { shadowOf(Looper.getMainLooper()).idle(); if (what()) return; Thread.sleep(25) }
        throw AssertionError("timed out")
    }

    @Test
    fun decryptsWithThePasswordAndKeepsASavedOne() {
        val vm = open(1, pgp, encrypted = true, key = false)
        await { vm.askForPasswordViewItemLiveData.value != null }
        assertEquals(4, vm.mailBodyItem.value!!.state)
        vm.startDecrypting("wrong", false)
        await { vm.decryptionErrorLiveData.value == DecryptionErrorViewItem(R.string.pgp_decryption_wrong_password) }
        vm.startDecrypting("secret", true)
        await { vm.mailLiveData.value?.decrypted == true }
        assertEquals("<p>Hello</p>", vm.mailBodyItem.value!!.text)
        assertEquals(Signature.UNKNOWN_KEY, vm.pgpSignatureLiveData.value!!.signature)
        assertEquals("secret", keys.savedPassword(pgp.uuid))
        runBlocking { withTimeout(10_000) { app.tracking2Component.provideCollector().eventsPerAccount
            .first { events -> events[pgp.uuid].orEmpty().any { "PGP_MAIL_DECRYPTED" in it.payload } } } }

        // The saved password opens the mail again without asking; with the sender's key the signature checks out.
        keys.importPublicKeys(pgp.uuid, sender.armoredPublic.toByteArray())
        val again = reopen(1)
        await { again.mailLiveData.value?.decrypted == true }
        assertNull(again.askForPasswordViewItemLiveData.value)
        assertEquals(Signature.VALID, again.pgpSignatureLiveData.value!!.signature)
    }

    @Test
    fun invitationImportsTheSendersKey() {
        val vm = open(3, pgp, encrypted = false, key = true)
        await { vm.keyImportWidgetLiveData.value == PublicKeyImportWidgetItem("sender.asc") }
        vm.downloadAndImportPublicKey()
        await { vm.pgpKeyImportLiveData.value != null }
        assertEquals(listOf("Sender <sender@example.com>"), vm.pgpKeyImportLiveData.value!!.content.userIds)

        // Now the sender is known and the invitation says so; opening the key attachment imports it again.
        val known = reopen(3)
        await { known.messageLiveData.value == R.string.pgp_invite_key_already_imported }
        known.openPublicKeyAttachment(3)
        await { known.pgpKeyImportLiveData.value != null }
        assertEquals(1, keys.publicKeys(pgp.uuid).size())
    }

    @Test
    fun withoutPgpTheStoredBodyShowsAndKeysAskForActivation() {
        val vm = open(4, plain, encrypted = true, key = true)
        await { vm.mailBodyItem.value?.bodyUri?.isPresent == true && vm.keyImportWidgetLiveData.value != null }
        assertNull(vm.askForPasswordViewItemLiveData.value)
        vm.openPublicKeyAttachment(4)
        await { vm.askForPgpActivationView.value == true }
        assertEquals(0, keys.publicKeys(plain.uuid).size())
    }

    @Test
    fun keyFilesAreRecognised() {
        val files = listOf("application/pgp-keys" to "key.txt", "application/octet-stream" to "0xAB.ASC",
            "application/pgp-signature" to "signature.asc", "text/plain" to "notes.txt")
        assertEquals(listOf(true, true, false, false), files.map { app.attachmentRepository.isAttachmentPublicKeyFile(it.first, it.second) })
    }
}
