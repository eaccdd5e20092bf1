package com.meltarix.portal.database.repositories

import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.android.mail.types.FolderTypes
import com.meltarix.portal.database.orm.MailFolder
import com.meltarix.portal.model.Folder

class FolderRepository(database: MailDatabase) {

    private val folderDao = database.folderDao()

    /** The real folder with the folder's id; null when there is none. */
    fun getMailFolder(folder: Folder): MailFolder? = folderDao.getMailFolder(folder.getFolderId())

    /** The folder's type, a virtual folder's smart type converted; null when the folder is unknown. */
    fun getFolderType(folder: Folder): Int? = when (folder) {
        is Folder.ImapFolder -> folderDao.getFolder(folder.id)?.type
        is Folder.VirtualFolder -> folderDao.getVirtualFolder(folder.id)?.let { FolderTypes.convertSmartFolderTypeToFolderType(it.type) }
    }
}
