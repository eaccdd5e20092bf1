package com.meltarix.portal.helper

import android.content.Context
import android.net.Uri
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.lib.util.Optional
import com.meltarix.portal.commands.mail.rest.MailServiceClient
import com.meltarix.portal.database.repositories.AttachmentRepository
import com.meltarix.portal.ui.attachment.Attachment
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File

/** Downloads a mail's inline parts (those with a Content-ID) from the mail service into local files, recorded in the store. */
class InlineAttachmentDownloader(
    private val context: Context,
    private val preferences: Preferences,
    private val attachmentRepository: AttachmentRepository,
    private val client: MailServiceClient
) {

    /** Each inline part as stored after its download, empty when the service has none; then [onComplete], or [onError]. */
    fun downloadInlineAttachments(
        mailId: Long,
        onAttachment: (Optional<Attachment>) -> Unit,
        onComplete: () -> Unit,
        onError: (Throwable) -> Unit
    ): Disposable = Observable.fromCallable { attachmentRepository.getAttachmentsBlocking(mailId).filter { it.contentId != null } }
        .flatMapIterable { it }
        .map { Optional.ofNullable(download(it)) }
        .subscribeOn(Schedulers.io())
        .subscribe({ onAttachment(it) }, { onError(it) }, { onComplete() })

    /** The attachment as stored after its download into a local file; null when its account or the service lacks it. */
    fun download(attachment: Attachment): Attachment? {
        if (attachment.isDownloaded && attachment.androidStoreData != null) return attachment
        val account = preferences.getAccount(attachment.accountId) ?: return null
        val content = client.get(account, attachment.attachmentUri ?: return null)
            ?: return null
        val file = File(context.filesDir, "attachments/${attachment.id}")
        file.parentFile!!.mkdirs()
        file.writeBytes(content)
        val uri = Uri.fromFile(file).toString()
        attachmentRepository.setAttachmentDownloaded(attachment.id, uri)
        return attachment.copy(isDownloaded = true, androidStoreData = uri)
    }
}
