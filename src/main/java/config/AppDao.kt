package config

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.config.KeyValuePair

/**
 * Key-value rows of the table `Data` in DatabaseLocalRoom.
 */
@Dao
interface AppDao {
    /** The row of this key, or null when there is none. */
    @Query("SELECT * FROM Data WHERE `key` = :key")
    fun get(key: String): KeyValuePair?

    /** Writes the row, replacing the one with the same key. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(data: KeyValuePair)
}
