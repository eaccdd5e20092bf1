package com.meltarix.portal.ui.maildetails

import com.meltarix.portal.account.Preferences
import com.meltarix.portal.database.orm.Mail
import com.meltarix.portal.database.repositories.AttachmentRepository
import com.meltarix.portal.helper.InlineAttachmentDownloader
import com.meltarix.portal.pgp.PgpKeyStore
import com.meltarix.portal.ui.attachment.Attachment
import com.meltarix.portal.ui.maildetails.viewitem.PublicKeyImportWidgetItem
import de.web.mobile.android.mail.R
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.processors.PublishProcessor
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import timber.log.Timber

/**
 * Handles PGP invitation mails and public key attachments in the mail view. A mail without an
 * invitation passes through untouched.
 */
class PgpInviteDelegate(
    private val preferences: Preferences,
    private val attachmentRepository: AttachmentRepository,
    private val downloader: InlineAttachmentDownloader
) {
    val importWidgetItemProcessor: PublishProcessor<PublicKeyImportWidgetItem> = PublishProcessor.create()
    val messageProcessor: PublishProcessor<Int> = PublishProcessor.create()
    val publicKeyAttachmentDownloadProcessor: PublishProcessor<Attachment> = PublishProcessor.create()

    private val disposables = CompositeDisposable()

    @Volatile
    private var invitationKey: Attachment? = null
    private var handledMailId: Long? = null

    /**
     * A mail carrying a public key file is an invitation to encrypted mail with its sender: it offers the
     * key's import, or says that a key of the sender is already in the account's key ring, once per mail.
     */
    fun handlePGPInvite(mail: Mail) {
        if (mail.id == handledMailId) return
        handledMailId = mail.id
        disposables.add(Maybe.fromCallable<Attachment> {
            attachmentRepository.getAttachmentsBlocking(mail.id)
                .firstOrNull { attachmentRepository.isAttachmentPublicKeyFile(it.contentType, it.name) }
        }
            .subscribeOn(Schedulers.io())
            .subscribe({ key ->
                invitationKey = key
                if (isSenderKeyKnown(mail)) {
                    messageProcessor.onNext(R.string.pgp_invite_key_already_imported)
                } else {
                    importWidgetItemProcessor.onNext(PublicKeyImportWidgetItem(key.name))
                }
            }, { error -> Timber.w(error, "PGP invitation of mail %s not handled", mail.id) })
        )
    }

    private fun isSenderKeyKnown(mail: Mail): Boolean {
        val uuid = preferences.getAccount(mail.accountId)?.uuid ?: return false
        val address = mail.sender?.substringAfter('<')?.substringBefore('>')?.trim() ?: return false
        return PgpKeyStore(preferences).publicKeys(uuid).any { ring ->
            ring.publicKey.userIDs.asSequence().any { it.contains(address, ignoreCase = true) }
        }
    }

    /** Downloads the invitation's key file; it then comes out of [publicKeyAttachmentDownloadProcessor]. */
    fun acceptInvite() {
        invitationKey?.let { startAttachmentDownloadCommand(it, false) }
    }

    /**
     * Downloads the attachment from the mail service into a local file (unless it is already there) and emits
     * it, with its file, on [publicKeyAttachmentDownloadProcessor]. Key files are only imported, never opened,
     * so [openAfterDownload] changes nothing here.
     */
    fun startAttachmentDownloadCommand(attachment: Attachment, openAfterDownload: Boolean) {
        disposables.add(Single.fromCallable { download(attachment) }
            .subscribeOn(Schedulers.io())
            .subscribe({ publicKeyAttachmentDownloadProcessor.onNext(it) }, { error ->
                Timber.w(error, "Attachment %s not downloaded", attachment.id)
                messageProcessor.onNext(R.string.pgp_key_download_failed)
            })
        )
    }

    private fun download(attachment: Attachment): Attachment =
        downloader.download(attachment) ?: throw IOException("Attachment ${attachment.id} not on the mail service")

    fun clearDisposables() {
        disposables.clear()
    }
}
