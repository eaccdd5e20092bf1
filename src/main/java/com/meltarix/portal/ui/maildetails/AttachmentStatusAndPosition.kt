package com.meltarix.portal.ui.maildetails

import com.meltarix.portal.ui.attachment.preview.AttachmentStatusWrapper

/** A save status of the attachment at [position] in the mail view's list. */
data class AttachmentStatusAndPosition(val statusWrapper: AttachmentStatusWrapper, val position: Int)
