package com.meltarix.portal.helper

import com.meltarix.portal.database.orm.MailFolder
import com.meltarix.portal.model.Folder

/** Instance face of [FolderHelper] for the classes that get it handed in. */
class FolderHelperWrapper {

    fun getFolderServiceType(folder: Folder?): Int = FolderHelper.getFolderType(folder)

    /** The type of an already loaded folder, without reading the store again. */
    fun getFolderServiceType(folder: Folder, mailFolder: MailFolder): Int = mailFolder.type
}
