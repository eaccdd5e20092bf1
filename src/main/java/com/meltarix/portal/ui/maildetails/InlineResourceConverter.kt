package com.meltarix.portal.ui.maildetails

import android.content.Context
import android.net.Uri
import com.meltarix.portal.database.repositories.AttachmentRepository
import java.io.File

/** Points a mail body's "cid:" references at the downloaded inline parts. */
class InlineResourceConverter(private val context: Context, private val attachmentRepository: AttachmentRepository) {

    /** An "inlined_body_" copy of the body with the references replaced; null when no reference was replaced. */
    fun convertInlineResources(accountId: Long, mailId: Long, bodyUri: Uri): Uri? {
        val original = File(bodyUri.path!!).readText()
        var body = original
        for (part in attachmentRepository.getAttachmentsBlocking(mailId)) {
            val contentId = part.contentId?.removeSurrounding("<", ">") ?: continue
            body = body.replace("cid:$contentId", part.androidStoreData ?: continue)
        }
        if (body == original) return null
        val file = File(context.cacheDir, "inlined_body_${accountId}_$mailId.html")
        file.writeText(body)
        return Uri.fromFile(file)
    }
}
