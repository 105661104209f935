package net.valrotra.core.database

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import config.AppDao
import app.util.getAppContext

@Database
abstract class DatabaseLocalRoom : RoomDatabase() {
    abstract fun dao(): AppDao

    companion object {
        private var database: RoomDatabase? = null

        fun getDao(): AppDao {
            // Builds the database on first use and reuses it afterwards; the cast holds because
            // only DatabaseLocalRoom instances are ever assigned.
            if (database == null) {
                database = Room.databaseBuilder(getAppContext(), DatabaseLocalRoom::class.java, "base.db")
                    .c()
                    .e()
                    .build()
            }
            return (database as DatabaseLocalRoom).dao()
        }
    }
}
