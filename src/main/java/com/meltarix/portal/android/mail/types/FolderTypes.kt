package com.meltarix.portal.android.mail.types

/** The folder type numbers of folders, mail lists and menus. */
object FolderTypes {
    const val INBOX = 0
    const val DRAFTS = 1
    const val SENT = 2
    const val TRASH = 3
    const val OUTBOX = 4
    const val SPAM = 6

    /** Search and order lists. */
    const val SEARCH = 15

    /** No folder known. */
    const val NO_FOLDER = 16

    /** The unified account: all accounts at once (an account id, not a folder type). */
    const val ALL_ACCOUNTS = -100

    /** Mails from folders of more than one type. */
    const val MIXED = -101

    /** A virtual folder's smart type is the folder type it shows plus this offset. */
    const val SMART_FOLDER_OFFSET = 100

    @JvmStatic
    fun convertSmartFolderTypeToFolderType(smartFolderType: Int): Int =
        if (smartFolderType >= SMART_FOLDER_OFFSET) smartFolderType - SMART_FOLDER_OFFSET else smartFolderType
}
