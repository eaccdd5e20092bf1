/*
 * Converts stored folder entities and non-folder MailList values into MailListRepresentation rows.
 * Real and virtual folder entities both become FolderRepresentation, differing in the virtual
 * flag, the type conversion and the expiry value, while search queries and orders get their own
 * representation classes.
 */
package com.meltarix.portal.mail.maillist.data

import com.meltarix.portal.android.database.room.entities.FolderEntity
import com.meltarix.portal.android.database.room.entities.VirtualFolderEntity
import com.meltarix.portal.android.mail.types.FolderTypes
import com.meltarix.portal.model.Folder
import com.meltarix.portal.model.MailList
import com.meltarix.portal.model.Order
import com.meltarix.portal.model.SearchQuery

fun FolderEntity.toFolderRepresentation(): FolderRepresentation {
    return FolderRepresentation(
        id = id,
        isVirtual = false,
        type = type,
        name = name,
        isRefreshing = currentlyRefreshing,
        lastSynced = lastSynced,
        expiryDays = expireDays
    )
}

/**
 * Virtual folders keep their type in another scheme, so it is converted; expiryDays is always 0
 * whatever the entity holds.
 */
fun VirtualFolderEntity.toFolderRepresentation(): FolderRepresentation {
    return FolderRepresentation(
        id = id,
        isVirtual = true,
        type = FolderTypes.convertSmartFolderTypeToFolderType(type),
        name = name,
        isRefreshing = currentlyRefreshing,
        lastSynced = lastSynced,
        expiryDays = 0
    )
}

/**
 * Despite its name, this never returns a FolderRepresentation: a Folder throws
 * IllegalArgumentException, so callers must map folders from their entities instead.
 */
fun MailList.toFolderRepresentation(): MailListRepresentation {
    return when (this) {
        is SearchQuery -> SearchQueryRepresentation(this.query)
        is Order -> OrderRepresentation(this.remoteMailUids)
        is Folder -> throw IllegalArgumentException("Can not create FolderRepresentation from Folder, create it from FolderEntity or VirtualFolderEntity")
    }
}
