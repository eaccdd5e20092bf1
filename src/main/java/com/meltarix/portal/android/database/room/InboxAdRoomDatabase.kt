/*
 * Room database in the file inbox_ads.db that holds a single table of inbox ads, reached through
 * inboxAdDao.
 */
package com.meltarix.portal.android.database.room

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.meltarix.portal.android.database.room.dao.InboxAdDao
import com.meltarix.portal.android.database.room.entities.InboxAdEntity

/** The inbox ads that mails of item type inbox ad point to. */
@Database(entities = [InboxAdEntity::class], version = 1, exportSchema = false)
abstract class InboxAdRoomDatabase : RoomDatabase() {

    abstract fun inboxAdDao(): InboxAdDao

    companion object {
        /**
         * Each call builds a separate instance. Main-thread queries are not allowed here, so Room
         * throws if InboxAdDao's blocking lookup runs on the main thread.
         */
        fun create(context: Context): InboxAdRoomDatabase =
            Room.databaseBuilder(context, InboxAdRoomDatabase::class.java, "inbox_ads.db").build()
    }
}
