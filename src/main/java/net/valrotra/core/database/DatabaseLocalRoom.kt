/*
 * Lazily builds a single Room database, base.db, holding KeyValuePair rows, and exposes its
 * AppDao. Main-thread queries are allowed, and a version change wipes the stored data.
 */
package net.valrotra.core.database

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import config.AppDao
import app.config.KeyValuePair
import app.util.getAppContext

@Database(entities = [KeyValuePair::class], version = 1)
abstract class DatabaseLocalRoom : RoomDatabase() {
    abstract fun dao(): AppDao

    companion object {
        private var database: RoomDatabase? = null

        @Synchronized
        fun getDao(): AppDao {
            if (database == null) {
                database = Room.databaseBuilder(getAppContext(), DatabaseLocalRoom::class.java, "base.db")
                    .allowMainThreadQueries()
                    .fallbackToDestructiveMigration()
                    .build()
            }
            // The cast holds because the only value ever assigned is a DatabaseLocalRoom built
            // above.
            return (database as DatabaseLocalRoom).dao()
        }
    }
}
