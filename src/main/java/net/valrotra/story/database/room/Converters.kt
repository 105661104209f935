/*
 * Room converters that store an ArrayList<String> as JSON text and read it back, via Gson.
 */
package net.valrotra.story.database.room

import com.google.gson.reflect.TypeToken
import androidx.room.TypeConverter
import com.google.gson.Gson

object Converters {
    @JvmStatic
    @TypeConverter
    fun arrayStringToJson(list: ArrayList<String>): String {
        return Gson().toJson(list)
    }

    @JvmStatic
    @TypeConverter
    fun jsonToArrayString(json: String): ArrayList<String> {
        // TypeToken keeps the element type that erasure would drop.
        val listType = object : TypeToken<ArrayList<String>>() {}.type
        return Gson().fromJson(json, listType)
    }
}
