package com.meltarix.portal.android.database.room.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/** One real (IMAP) folder of an account; [type] is one of FolderTypes. */
@Entity(tableName = "folders")
data class FolderEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val accountId: Long,
    val type: Int,
    val name: String,
    val currentlyRefreshing: Boolean = false,
    val lastSynced: Long = 0,
    val expireDays: Int? = null
)
