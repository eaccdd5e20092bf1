/*
 * Room access to the mails table. It covers inserts, single and batch lookups, and Flows for a
 * folder's mails, a set of uids and a search, each of which emits again when the table changes. It
 * also covers batch updates and deletes keyed by sets of mail ids.
 */
package com.meltarix.portal.android.database.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.meltarix.portal.database.orm.Mail
import kotlinx.coroutines.flow.Flow

@Dao
interface MailDao {

    /**
     * REPLACE: a mail whose id is already stored overwrites that row. The returned row ids follow
     * the order of the arguments.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMails(vararg mails: Mail): List<Long>

    @Query("SELECT * FROM mails WHERE id = :id")
    fun getMail(id: Long): Mail?

    @Query("SELECT * FROM mails WHERE id IN (:ids)")
    fun getMails(ids: Set<Long>): List<Mail>

    @Query("SELECT * FROM mails WHERE id = :id")
    fun getMailFlow(id: Long): Flow<Mail?>

    /**
     * Newest first; an empty folder gives an empty list.
     */
    @Query("SELECT * FROM mails WHERE folderId = :folderId ORDER BY date DESC")
    fun getMailsInFolderFlow(folderId: Long): Flow<List<Mail>>

    /**
     * Matches uids only among the given account's mails, newest first. An empty uid list gives an
     * empty result.
     */
    @Query("SELECT * FROM mails WHERE accountId = :accountId AND uid IN (:uids) ORDER BY date DESC")
    fun getMailsByUidsFlow(accountId: Long, uids: List<String>): Flow<List<Mail>>

    /**
     * Substring match on subject or sender, newest first: the query ann finds the sender Joanna.
     * SQLite's LIKE ignores case only for ASCII letters, and a % or _ in the query acts as a
     * wildcard.
     */
    @Query("SELECT * FROM mails WHERE accountId = :accountId AND (subject LIKE '%' || :query || '%' OR sender LIKE '%' || :query || '%') ORDER BY date DESC")
    fun searchMailsFlow(accountId: Long, query: String): Flow<List<Mail>>

    /**
     * Each folder type appears once, however many of the mails lie in it. The inner join leaves
     * out mails whose folderId has no folder row.
     */
    @Query("SELECT DISTINCT folders.type FROM mails JOIN folders ON mails.folderId = folders.id WHERE mails.id IN (:ids)")
    fun getFolderTypesForMailIds(ids: Set<Long>): List<Int>

    /**
     * Null both when no mail has this id and when its textBody is null.
     */
    @Query("SELECT textBody FROM mails WHERE id = :id")
    fun getTextBody(id: Long): String?

    @Query("UPDATE mails SET localBodyUri = :localBodyUri, bodyDownloaded = :state WHERE id = :id")
    fun setBody(id: Long, localBodyUri: String, state: Int)

    @Query("UPDATE mails SET shouldShowPictures = :show WHERE id = :id")
    fun setShowPictures(id: Long, show: Boolean)

    /**
     * Sets the flag to 0 whatever it held before.
     */
    @Query("UPDATE mails SET dispositionNotificationExpected = 0 WHERE id = :id")
    fun setDispositionNotificationHandled(id: Long)

    /**
     * Ids with no mail row are ignored; an empty set changes nothing.
     */
    @Query("UPDATE mails SET isStarred = :starred WHERE id IN (:ids)")
    fun setStarred(ids: Set<Long>, starred: Boolean)

    @Query("UPDATE mails SET isUnread = :unread WHERE id IN (:ids)")
    fun setUnread(ids: Set<Long>, unread: Boolean)

    /**
     * Only folderId changes; the mails' other columns, accountId included, stay as they are.
     */
    @Query("UPDATE mails SET folderId = :folderId WHERE id IN (:ids)")
    fun moveMails(ids: Set<Long>, folderId: Long)

    /**
     * Touches only the mails table. AttachmentDao.deleteAttachmentsOfMails takes the same id set
     * for the attachments table.
     */
    @Query("DELETE FROM mails WHERE id IN (:ids)")
    fun deleteMails(ids: Set<Long>)
}
