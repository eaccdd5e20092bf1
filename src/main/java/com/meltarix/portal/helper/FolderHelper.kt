package com.meltarix.portal.helper

import com.meltarix.portal.android.mail.types.FolderTypes
import com.meltarix.portal.database.repositories.FolderRepository
import com.meltarix.portal.model.Folder

object FolderHelper {

    /** Set once by the app when it builds the mail store. */
    @JvmStatic
    lateinit var folderRepository: FolderRepository

    /** The folder's type as FolderTypes numbers it (a virtual folder's smart type converted); 16 for none. */
    @JvmStatic
    fun getFolderType(folder: Folder?): Int =
        folder?.let { folderRepository.getFolderType(it) } ?: FolderTypes.NO_FOLDER
}
