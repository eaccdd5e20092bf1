/*
 * Room DAO over tracking_events; EventStorage calls it to insert, read, prune and delete events.
 */
package com.meltarix.portal.android.mail.tracking2.internal.storage

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import com.meltarix.portal.android.mail.tracking2.internal.storage.entity.TrackingEventEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface TrackingDao {

    @Insert
    fun insert(event: TrackingEventEntity)

    /**
     * Ids come from autoGenerate and rise with each insert, so rows read back oldest first.
     */
    @Query("SELECT * FROM tracking_events ORDER BY id")
    fun getAll(): Flow<List<TrackingEventEntity>>

    @Delete
    fun delete(events: List<TrackingEventEntity>)

    @Query("DELETE FROM tracking_events WHERE accountUid = :accountUid")
    fun deleteForAccount(accountUid: String)

    @Query("DELETE FROM tracking_events WHERE timeStored < :time")
    fun deleteStoredBefore(time: Long)

    /**
     * With ids 1 to 5 and maxCount 3, ids 1 and 2 go.
     */
    @Query("DELETE FROM tracking_events WHERE id NOT IN (SELECT id FROM tracking_events ORDER BY id DESC LIMIT :maxCount)")
    fun keepNewest(maxCount: Int)
}
