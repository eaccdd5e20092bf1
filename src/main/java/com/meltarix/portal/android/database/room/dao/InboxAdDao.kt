/*
 * Room access to the inbox_ads table: it stores ads and looks one up by the uuid that a mail
 * carries as its uid.
 */
package com.meltarix.portal.android.database.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.meltarix.portal.android.database.room.entities.InboxAdEntity

@Dao
interface InboxAdDao {

    /**
     * An ad whose uuid is already stored replaces that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertInboxAds(vararg ads: InboxAdEntity)

    /**
     * Runs synchronously on the calling thread and returns null for an unknown uuid.
     */
    @Query("SELECT * FROM inbox_ads WHERE uuid = :uid")
    fun getInboxAdByUuidBlocking(uid: String): InboxAdEntity?
}
