package com.meltarix.portal.ui.maildetails

import android.content.Context
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.database.orm.Mail
import com.meltarix.portal.database.repositories.AttachmentRepository
import com.meltarix.portal.ui.attachment.Attachment
import com.meltarix.portal.ui.maildetails.viewitem.PublicKeyImportWidgetItem
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.processors.PublishProcessor

/**
 * Handles PGP invitation mails and public key attachments in the mail view. A mail without an
 * invitation passes through untouched.
 */
class PgpInviteDelegate(
    private val context: Context,
    private val preferences: Preferences,
    private val attachmentRepository: AttachmentRepository
) {
    val importWidgetItemProcessor: PublishProcessor<PublicKeyImportWidgetItem> = PublishProcessor.create()
    val messageProcessor: PublishProcessor<Int> = PublishProcessor.create()
    val publicKeyAttachmentDownloadProcessor: PublishProcessor<Attachment> = PublishProcessor.create()

    private val disposables = CompositeDisposable()

    fun handlePGPInvite(mail: Mail) {
    }

    fun acceptInvite() {
    }

    fun startAttachmentDownloadCommand(attachment: Attachment, openAfterDownload: Boolean) {
    }

    fun clearDisposables() {
        disposables.clear()
    }
}
