/*
 * Wraps the attachment-list converter as a plain function object, so it can be passed wherever a
 * mapping from attachments to list-item representations is expected.
 */
package com.meltarix.portal.ui.maildetails

import com.meltarix.portal.ui.attachment.Attachment
import com.meltarix.portal.ui.attachment.bottomview.AttachmentListItemRepresentation

internal object ConvertAttachmentsToRepresentations : (List<Attachment>) -> List<AttachmentListItemRepresentation> {
    override fun invoke(attachments: List<Attachment>): List<AttachmentListItemRepresentation> {
        // An empty input list is handed on to the converter as it is.
        return AttachmentListItemRepresentation.Converter.fromAttachmentList(attachments)
    }
}
