/*
 * Room database in the file mail.db that holds the folder, virtual folder, mail and attachment
 * tables. It hands out one DAO for both kinds of folder, one for mails and one for attachments.
 */
package com.meltarix.portal.android.database.room

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.meltarix.portal.android.database.room.dao.AttachmentDao
import com.meltarix.portal.android.database.room.dao.FolderDao
import com.meltarix.portal.android.database.room.dao.MailDao
import com.meltarix.portal.android.database.room.entities.FolderEntity
import com.meltarix.portal.android.database.room.entities.VirtualFolderEntity
import com.meltarix.portal.database.orm.Mail
import com.meltarix.portal.ui.attachment.Attachment

/** The app's mail store: folders, virtual folders, mails and their attachments. */
@Database(
    entities = [FolderEntity::class, VirtualFolderEntity::class, Mail::class, Attachment::class],
    version = 1,
    exportSchema = false
)
/**
 * Schema version 1. The schema is not exported, so no schema file is written for this database.
 */
abstract class MailDatabase : RoomDatabase() {

    abstract fun folderDao(): FolderDao

    abstract fun mailDao(): MailDao

    abstract fun attachmentDao(): AttachmentDao

    /**
     * Each create call opens a separate instance on the same file. allowMainThreadQueries turns
     * off Room's check, which would otherwise throw when a query runs on the main thread.
     */
    companion object {
        // The menu actions read the store blocking from the main thread.
        fun create(context: Context): MailDatabase =
            Room.databaseBuilder(context, MailDatabase::class.java, "mail.db").allowMainThreadQueries().build()
    }
}
