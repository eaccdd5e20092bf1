/*
 * Decrypts an encrypted mail's locally stored body on the io scheduler and reports each step on
 * its own PublishProcessor: password requests, loading state, errors, the signature and the plain
 * body. startDecrypting marks the delegate as started, picks a password (the given one, else the
 * account's saved one), then reads the body file and runs PgpEngine.decrypt. On success it sets
 * decrypted and emits loading off, then the signature, then the body, in that order.
 * needsDecryption lets callers avoid starting twice, and cancelDecryption disposes the running
 * work.
 */
package com.meltarix.portal.ui.maildetails

import android.net.Uri
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.database.providers.clients.MailProviderClient
import com.meltarix.portal.pgp.PgpEngine
import com.meltarix.portal.pgp.PgpKeyStore
import com.meltarix.portal.ui.maildetails.viewitem.AskForPasswordViewItem
import com.meltarix.portal.ui.maildetails.viewitem.DecryptionErrorViewItem
import com.meltarix.portal.ui.maildetails.viewitem.LoadingViewItem
import com.meltarix.portal.ui.maildetails.viewitem.MailBodyItem
import com.meltarix.portal.ui.maildetails.viewitem.PgpSignatureViewItem
import de.web.mobile.android.mail.R
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.processors.PublishProcessor
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import timber.log.Timber

/**
 * Decrypts the PGP body of an encrypted mail for the mail view and reports each step on its
 * processors. Mails that are not encrypted never reach it.
 */
class PgpBodyDelegate(
    private val preferences: Preferences,
    private val mailProviderClient: MailProviderClient
) {
    /**
     * PublishProcessors do not replay, so a subscriber attached after an emission misses it; all
     * five emit on the io thread, because no observeOn is applied.
     */
    val askForPasswordViewItemProcessor: PublishProcessor<AskForPasswordViewItem> = PublishProcessor.create()
    val decryptionErrorViewItemProcessor: PublishProcessor<DecryptionErrorViewItem> = PublishProcessor.create()
    val loadingViewItemProcessor: PublishProcessor<LoadingViewItem> = PublishProcessor.create()
    val mailBodyViewItemProcessor: PublishProcessor<MailBodyItem> = PublishProcessor.create()
    val pgpSignatureViewItemProcessor: PublishProcessor<PgpSignatureViewItem> = PublishProcessor.create()

    private val keyStore = PgpKeyStore(preferences)

    // Set once a password is asked for or a decryption starts, so mail updates start none.
    private val started = AtomicBoolean(false)

    /**
     * Volatile because the success callback writes it on an io thread while needsDecryption reads
     * it on the caller's thread.
     */
    @Volatile
    private var decrypted = false
    /**
     * The single decryption in flight; each new start disposes the previous one before replacing
     * it.
     */
    private var running: Disposable? = null

    /**
     * Nothing in this class resets started, so after any start, even one that only asked for a
     * password or failed, this stays false.
     */
    fun needsDecryption(): Boolean = !decrypted && !started.get()

    /**
     * Decrypts the mail's stored body with the account's secret key, opened by [password] or, when that is
     * null, by the password saved for the account; without either it asks for one.
     */
    fun startDecrypting(mailId: Long, accountId: Long, password: String?, shouldSavePassword: Boolean) {
        // Set before the password check, so a start that only ends in a password request still
        // blocks later starts gated by needsDecryption.
        started.set(true)
        val account = preferences.getAccount(accountId)
        // An explicit password wins; the saved one is looked up only when the account exists.
        val usedPassword = password ?: account?.let { keyStore.savedPassword(it.uuid) }
        // Returns before disposing running, so an earlier decryption still in flight keeps going.
        if (account == null || usedPassword == null) {
            askForPasswordViewItemProcessor.onNext(AskForPasswordViewItem())
            return
        }
        running?.dispose()
        loadingViewItemProcessor.onNext(LoadingViewItem(true, 0))
        // Everything inside fromCallable runs on the io thread, and any exception there, such as a
        // missing mail, URI or file, goes to the error callback rather than being thrown.
        running = Single.fromCallable {
            val bodyUri = mailProviderClient.getMail(mailId)?.localBodyUri ?: throw IllegalStateException("No body of mail $mailId")
            val data = File(Uri.parse(bodyUri).path!!).readBytes()
            PgpEngine.decrypt(data, keyStore.secretKeys(account.uuid), keyStore.publicKeys(account.uuid), usedPassword.toCharArray())
        }
            .subscribeOn(Schedulers.io())
            .subscribe({ result ->
                if (shouldSavePassword) keyStore.savePassword(account.uuid, usedPassword)
                // Set before the body is emitted, so a subscriber reacting to the body already
                // sees needsDecryption return false; the password is saved only after a successful
                // decryption.
                decrypted = true
                loadingViewItemProcessor.onNext(LoadingViewItem(false, 0))
                pgpSignatureViewItemProcessor.onNext(PgpSignatureViewItem(result.signature))
                // The decrypted bytes become a String decoded as UTF-8, shown as text with no body
                // URI and the downloaded state.
                mailBodyViewItemProcessor.onNext(MailBodyItem(null, String(result.body), MailBodyDownloader.BODY_DOWNLOADED))
            }, { error ->
                Timber.w(error, "Decryption of mail %s failed", mailId)
                // Loading is turned off before the error is emitted, so the indicator does not
                // stay on after a failure.
                loadingViewItemProcessor.onNext(LoadingViewItem(false, 0))
                // Only a wrong password gets its own message; every other failure, including an
                // unreadable body file, gets the generic one.
                val message = if (error is PgpEngine.WrongPasswordException) {
                    R.string.pgp_decryption_wrong_password
                } else {
                    R.string.pgp_decryption_failed
                }
                decryptionErrorViewItemProcessor.onNext(DecryptionErrorViewItem(message))
            })
    }

    /**
     * Emits loading off only when a live decryption was actually disposed; started stays set, so
     * needsDecryption stays false afterwards.
     */
    fun cancelDecryption() {
        running?.takeUnless { it.isDisposed }?.let {
            it.dispose()
            loadingViewItemProcessor.onNext(LoadingViewItem(false, 0))
        }
    }
}
