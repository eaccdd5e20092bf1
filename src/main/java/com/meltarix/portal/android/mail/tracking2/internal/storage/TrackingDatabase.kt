/*
 * Room database at schema version 1 with tracking_events as its only table, reached through
 * TrackingDao.
 */
package com.meltarix.portal.android.mail.tracking2.internal.storage

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import com.meltarix.portal.android.mail.tracking2.internal.storage.entity.TrackingEventEntity

/**
 * exportSchema = false means Room writes no schema JSON file for this database.
 */
@Database(entities = [TrackingEventEntity::class], version = 1, exportSchema = false)
abstract class TrackingDatabase : RoomDatabase() {

    abstract fun trackingDao(): TrackingDao

    companion object {
        /** Schema changes add their migration here. */
        @JvmField
        val ALL_MIGRATIONS: Array<Migration> = emptyArray()
    }
}
