/*
 * Debug logging and crash reporting helpers: messages go to Logcat under an iBlank tag only when
 * isDebugMode() is true, while logException also records the throwable with Firebase Crashlytics
 * whatever the mode.
 */
@file:JvmName("LogKt")

package app.util

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.PrintWriter
import java.io.StringWriter

// Chuyển Throwable thành chuỗi stack trace (để ghi log hoặc báo lỗi)
fun stackTraceToString(throwable: Throwable): String {
    try {
        val sw = StringWriter()
        val pw = PrintWriter(sw, true)
        throwable.printStackTrace(pw)
        return sw.buffer.toString()
    } catch (ex: Exception) {
        ex.printStackTrace()
    }
    // Reached only if printing the trace throws; callers then get this fixed text instead of a
    // trace.
    return "empty message exception"
}

fun logAny(any: Any) {
    // The JSON is logged only in debug mode, but the conversion runs on every call.
    val json = any.toPrettyJson()
    logDebug(json)
}

fun logDebug(msg: String) {
    try {
        if (isDebugMode()) {
            Log.d("iBlank", msg)
        }
    } catch (ignored: Exception) {
    }
}

fun logDebugTagged(tag: String, msg: String) {
    try {
        if (isDebugMode()) {
            Log.d("iBlank $tag", msg)
        }
    } catch (ignored: Exception) {
    }
}

fun logException(e: Throwable) {
    try {
        if (isDebugMode()) {
            logError(stackTraceToString(e))
        }
        FirebaseCrashlytics.getInstance().recordException(e)
    } catch (ex: Exception) {
        ex.printStackTrace()
    }
}

fun logError(msg: String) {
    try {
        if (isDebugMode()) {
            Log.e("iBlank", msg)
        }
    } catch (ignored: Exception) { }
}
