/*
 * Room queries on the attachments table, keyed by attachment id and grouped by the id of the mail
 * each attachment belongs to.
 */
package com.meltarix.portal.android.database.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.meltarix.portal.ui.attachment.Attachment

@Dao
interface AttachmentDao {

    /**
     * REPLACE: an attachment whose id is already stored overwrites that row. The returned row ids
     * follow the order of the arguments.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAttachments(vararg attachments: Attachment): List<Long>

    /**
     * Ordered by id; the list is empty when the mail has no attachments.
     */
    @Query("SELECT * FROM attachments WHERE mailId = :mailId ORDER BY id")
    fun getAttachments(mailId: Long): List<Attachment>

    @Query("SELECT * FROM attachments WHERE id = :id")
    fun getAttachment(id: Long): Attachment?

    @Query("UPDATE attachments SET isDownloaded = 1, androidStoreData = :androidStoreData WHERE id = :id")
    fun setDownloaded(id: Long, androidStoreData: String)

    /**
     * An empty set matches no row and deletes nothing.
     */
    @Query("DELETE FROM attachments WHERE mailId IN (:mailIds)")
    fun deleteAttachmentsOfMails(mailIds: Set<Long>)
}
