package com.meltarix.portal.android.mail.tracking2.internal.storage.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/** One stored event: its account, its payload as JSON and when it was stored (millis). */
@Entity(tableName = "tracking_events")
data class TrackingEventEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val accountUid: String,
    val payload: String,
    val timeStored: Long
)
