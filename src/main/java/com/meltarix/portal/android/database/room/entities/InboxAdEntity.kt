package com.meltarix.portal.android.database.room.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/** An ad shown as an item of the inbox; a mail of item type inbox ad carries its [uuid] as uid. */
@Entity(tableName = "inbox_ads")
data class InboxAdEntity(
    @PrimaryKey val uuid: String,
    val title: String,
    val text: String,
    val clickUrl: String
)
