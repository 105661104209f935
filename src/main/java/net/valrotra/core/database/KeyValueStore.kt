/*
 * Stores typed settings as strings in the Room key-value table. Getters read a row and convert its
 * text, falling back to the caller's default when the row is missing or when any read or
 * conversion throws. Setters write the converted text without catching errors.
 */
package net.valrotra.core.database

import app.config.KeyValuePair
import app.util.logException

object KeyValueStore {

    // Booleans are stored as "1" / "0"
    fun getBoolean(key: String, default: Boolean = false): Boolean {
        return try {
            val result = DatabaseLocalRoom.getDao().get(key)
            if (result != null) {
                // Any stored text other than "1", including "true", reads as false.
                return result.value == "1"
            }
            default
        } catch (e: Exception) {
            logException(e)
            default
        }
    }

    fun getInt(key: String, default: Int = 0): Int {
        return try {
            // A missing row yields the default's text, which parses back to the default. A stored
            // value like "abc" throws NumberFormatException, which is logged before the default is
            // returned.
            val stringValue = DatabaseLocalRoom.getDao().get(key)?.value ?: default.toString()
            stringValue.toInt()
        } catch (e: Exception) {
            logException(e)
            default
        }
    }

    fun getLong(key: String, default: Long): Long {
        return try {
            val stringValue = DatabaseLocalRoom.getDao().get(key)?.value ?: default.toString()
            stringValue.toLong()
        } catch (e: Exception) {
            logException(e)
            default
        }
    }

    fun getString(key: String, default: String = ""): String {
        return try {
            DatabaseLocalRoom.getDao().get(key)?.value ?: default
        } catch (e: Exception) {
            logException(e)
            default
        }
    }

    fun putBoolean(key: String, value: Boolean) {
        DatabaseLocalRoom.getDao().insert(KeyValuePair(key, if (value) "1" else "0"))
    }

    fun putInt(key: String, value: Int) {
        DatabaseLocalRoom.getDao().insert(KeyValuePair(key, value.toString()))
    }

    fun putLong(key: String, value: Long) {
        DatabaseLocalRoom.getDao().insert(KeyValuePair(key, value.toString()))
    }

    fun putString(key: String, value: String) {
        DatabaseLocalRoom.getDao().insert(KeyValuePair(key, value))
    }
}
