/*
 * All the work runs in one callable on subscription. It looks up the attachment row, then its
 * account, downloads the content through the mail service client and writes it into the public
 * downloads folder. The observable emits a single wrapper or one error.
 */
package com.meltarix.portal.ui.attachment.preview

import android.net.Uri
import android.os.Environment
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.lib.commands.CommandException
import com.meltarix.portal.commands.mail.rest.MailServiceClient
import com.meltarix.portal.database.repositories.AttachmentRepository
import io.reactivex.Observable
import java.io.File
import java.io.IOException

/** Saves an attachment, downloaded from the mail service, in the device's downloads. */
class SaveAttachmentToFile(
    private val preferences: Preferences,
    private val attachmentRepository: AttachmentRepository,
    private val client: MailServiceClient
) {

    /** SUCCESS with the saved file's URI, FAILURE when the service has no such attachment; errors wrap their cause. */
    fun getSaveAttachmentOnDeviceObservable(attachmentId: Long): Observable<AttachmentStatusWrapper> = Observable.fromCallable {
        // A missing row or account fails before any network call.
        val attachment = attachmentRepository.getAttachmentBlocking(attachmentId) ?: throw CommandException("No attachment $attachmentId")
        val account = preferences.getAccount(attachment.accountId) ?: throw CommandException("No account for attachment $attachmentId")
        // Only IOException is wrapped here; other exceptions from the client pass through as they
        // are.
        val content = try {
            // The row must have an attachmentUri; a null one throws before the download.
            client.get(account, attachment.attachmentUri!!)
        } catch (e: IOException) {
            throw CommandException("Attachment $attachmentId could not be downloaded", e)
        }
        if (content == null) {
            AttachmentStatusWrapper(null, AttachmentSaveStatus.FAILURE)
        } else {
            // mkdirs ignores its result; a directory that cannot be made shows up as a failure of
            // writeBytes.
            val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            downloads.mkdirs()
            // Example: with no name and id 42 the file is "attachment_42". A file of the same name
            // is overwritten.
            val file = File(downloads, attachment.name ?: "attachment_$attachmentId")
            file.writeBytes(content)
            AttachmentStatusWrapper(Uri.fromFile(file), AttachmentSaveStatus.SUCCESS)
        }
    }
}
