package com.meltarix.portal.ui.attachment.preview

import android.net.Uri

/** A save of an attachment on the device: its status and, once saved, the file's URI. */
data class AttachmentStatusWrapper(val uri: Uri?, val status: AttachmentSaveStatus)
