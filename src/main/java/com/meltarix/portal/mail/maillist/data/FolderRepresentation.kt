/*
 * Folder row for the mail list, carrying display and sync state; toFolder() keeps only the id and
 * the virtual flag.
 */
package com.meltarix.portal.mail.maillist.data

import com.meltarix.portal.model.Folder

data class FolderRepresentation(
    val id: Long,
    val isVirtual: Boolean,
    override val type: Int,
    val name: String,
    val isRefreshing: Boolean,
    val lastSynced: Long,
    override val expiryDays: Int?
) : MailListRepresentation(type, expiryDays) {
    fun toFolder(): Folder {
        return Folder.withFolderId(id, isVirtual)
    }
}
