/*
 * Wraps attachments one to one for the list; the converter keeps their order and gives an empty
 * list for none.
 */
package com.meltarix.portal.ui.attachment.bottomview

import com.meltarix.portal.ui.attachment.Attachment

/** One row of the mail view's attachment list. */
data class AttachmentListItemRepresentation(val attachment: Attachment) {

    companion object Converter {
        @JvmStatic
        fun fromAttachmentList(attachments: List<Attachment>): List<AttachmentListItemRepresentation> =
            attachments.map { AttachmentListItemRepresentation(it) }
    }
}
