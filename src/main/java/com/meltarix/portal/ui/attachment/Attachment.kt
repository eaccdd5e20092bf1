package com.meltarix.portal.ui.attachment

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * One attachment (or inline part) of a mail, as stored in MailDatabase. [attachmentUri] is where
 * the mail service serves its content; [androidStoreData] is the local file's uri once downloaded.
 */
@Entity(tableName = "attachments", indices = [Index("mailId")])
data class Attachment(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val mailId: Long,
    val accountId: Long,
    val partId: String? = null,
    val name: String?,
    val contentType: String?,
    val size: Long = 0,
    val contentId: String? = null,
    val disposition: String? = null,
    val encoding: String? = null,
    val attachmentUri: String? = null,
    val temporaryUri: String? = null,
    val isDownloaded: Boolean = false,
    val androidStoreData: String? = null
)
