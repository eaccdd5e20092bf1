package com.meltarix.portal.ui.attachment.preview

import com.meltarix.portal.cloud.SmartDriveCredentials

/** Starts the upload of an attachment to the cloud at the upload service's [resumableUploadUri]. */
data class AttachmentSaveToCloudEvent(
    val credentials: SmartDriveCredentials,
    val attachmentName: String,
    val attachmentId: Long,
    val resumableUploadUri: String
)
