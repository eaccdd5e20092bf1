/*
 * Room access to the folders and virtual_folders tables: inserts, lookups by id, account and type,
 * Flows that emit again whenever their table changes, and updates of a folder's refresh state.
 */
package com.meltarix.portal.android.database.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.meltarix.portal.android.database.room.entities.FolderEntity
import com.meltarix.portal.android.database.room.entities.VirtualFolderEntity
import com.meltarix.portal.database.orm.MailFolder
import kotlinx.coroutines.flow.Flow

@Dao
interface FolderDao {

    /**
     * REPLACE overwrites the folder with the same id. An entity whose id is 0 gets a new generated
     * id instead. The returned ids follow the order of the arguments.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertFolders(vararg folders: FolderEntity): List<Long>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertVirtualFolders(vararg folders: VirtualFolderEntity): List<Long>

    /**
     * Null when no folder has this id.
     */
    @Query("SELECT * FROM folders WHERE id = :id")
    fun getFolder(id: Long): FolderEntity?

    @Query("SELECT * FROM virtual_folders WHERE id = :id")
    fun getVirtualFolder(id: Long): VirtualFolderEntity?

    @Query("SELECT * FROM folders WHERE accountId = :accountId AND type = :type LIMIT 1")
    fun getFolderOfType(accountId: Long, type: Int): FolderEntity?

    @Query("SELECT * FROM folders WHERE accountId = :accountId ORDER BY type, name")
    fun getFolders(accountId: Long): List<FolderEntity>

    /**
     * Reads only the four columns that MailFolder takes, so the rest of the row is not loaded.
     */
    @Query("SELECT id, accountId, type, name FROM folders WHERE id = :id")
    fun getMailFolder(id: Long): MailFolder?

    @Query("SELECT * FROM folders WHERE id = :id")
    fun getFolderFlow(id: Long): Flow<FolderEntity?>

    /**
     * Emits null while no virtual folder has this id, and emits again after every change to the
     * virtual_folders table.
     */
    @Query("SELECT * FROM virtual_folders WHERE id = :id")
    fun getVirtualFolderFlow(id: Long): Flow<VirtualFolderEntity?>

    /** Every account's folders of [type], e.g. all inboxes for the unified account. */
    @Query("SELECT * FROM folders WHERE type = :type ORDER BY accountId")
    fun getFoldersOfTypeFlow(type: Int): Flow<List<FolderEntity>>

    /**
     * Changes only the flag and leaves lastSynced as it is; setFolderSynced clears the flag and
     * stamps lastSynced together.
     */
    @Query("UPDATE folders SET currentlyRefreshing = :refreshing WHERE id = :id")
    fun setFolderRefreshing(id: Long, refreshing: Boolean)

    /**
     * Virtual-folder counterpart of setFolderRefreshing; it also touches only the flag.
     */
    @Query("UPDATE virtual_folders SET currentlyRefreshing = :refreshing WHERE id = :id")
    fun setVirtualFolderRefreshing(id: Long, refreshing: Boolean)

    /** Ends a refresh: the folder is no longer refreshing and was synced at [time]. */
    @Query("UPDATE folders SET currentlyRefreshing = 0, lastSynced = :time WHERE id = :id")
    fun setFolderSynced(id: Long, time: Long)
}
