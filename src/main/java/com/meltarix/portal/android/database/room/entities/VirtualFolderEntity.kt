package com.meltarix.portal.android.database.room.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/** One virtual (smart) folder of an account; [type] is a smart folder type of FolderTypes. */
@Entity(tableName = "virtual_folders")
data class VirtualFolderEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val accountId: Long,
    val type: Int,
    val name: String,
    val currentlyRefreshing: Boolean = false,
    val lastSynced: Long = 0
)
