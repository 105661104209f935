package app.util

import com.google.gson.Gson
import com.google.gson.GsonBuilder

/** Chuyển đổi đối tượng sang thành đối tượng khác qua Gson. */
fun Any.convertTo(clazz: Class<*>): Any? {
    // Round-trips through JSON, so fields are matched by name and unmatched ones are dropped.
    return Gson().fromJson(Gson().toJson(this), clazz)
}

/** Serialize đối tượng sang JSON bằng Gson và trả về chuỗi JSON. */
fun Any.toJson(): String {
    return Gson().toJson(this)
}

/** Serialize đối tượng sang JSON hỗ trợ định dạng pretty-print (tự xuống dòng, thụt lề) cho chuỗi JSON. */
fun Any.toPrettyJson(): String {
    return GsonBuilder().setPrettyPrinting().create().toJson(this)
}

/** Parse chuỗi JSON sang đối tượng theo class mong muốn bằng Gson. */
fun <T> String.fromJson(clazz: Class<T>): T {
    // Gson returns null for empty input.
    return Gson().fromJson(this, clazz)
}
