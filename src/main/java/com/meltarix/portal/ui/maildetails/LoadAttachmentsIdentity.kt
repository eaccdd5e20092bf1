/*
 * Returns the given attachment list itself, the same instance and uncopied, typed only as an
 * Iterable so it fits an iterable-producing step.
 */
package com.meltarix.portal.ui.maildetails

import com.meltarix.portal.ui.attachment.Attachment

internal object LoadAttachmentsIdentity : (List<Attachment>) -> Iterable<Attachment> {
    override fun invoke(attachments: List<Attachment>): Iterable<Attachment> {
        return attachments
    }
}
