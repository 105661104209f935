/*
 * Room database of DbChap rows, reached through a lazily built singleton that hands out the
 * chapter DAO.
 */
package net.valrotra.story.database.room

import androidx.room.Database
import androidx.room.Room
import androidx.room.TypeConverters
import app.util.mContext

@Database(entities = [DbChap::class], version = 1)
@TypeConverters
abstract class RoomDatabase : androidx.room.RoomDatabase() {
    abstract fun chapDao(): ChapDao

    companion object {
        private const val DB_NAME = "story.db"
        private var INSTANCE: RoomDatabase? = null // singleton

        /**
         * Synchronized, so simultaneous first calls build one instance; a schema version change
         * without a migration drops and recreates the tables.
         */
        @Synchronized
        fun getInstance(): RoomDatabase {
            if (INSTANCE == null) {
                INSTANCE = Room.databaseBuilder(mContext.applicationContext, RoomDatabase::class.java, DB_NAME)
                        .allowMainThreadQueries()
                        .fallbackToDestructiveMigration()
                        .build()
            }
            return INSTANCE as RoomDatabase
        }
    }
}
