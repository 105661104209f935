package app.util

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.abs

// Trả về khoảng thời gian trôi qua dưới dạng chuỗi dễ đọc, như "1 ngày 2 giờ 5 phút", "5 giờ 35 phút", "50 phút"
fun Long.formatElapsedTime(endTime: Long): String {
    try {
        // abs makes argument order irrelevant, and seconds are dropped: 90,061,000 ms gives "1 day
        // 1 hour 1 min".
        val diffTime: Long = abs(this - endTime)
        val days: Long = diffTime / 86400000
        val hours: Long = (diffTime % 86400000) / 3600000
        val minutes: Long = (diffTime % 3600000) / 60000
        // Zero parts still print once a larger unit is present, as in "1 day 0 hour 5 min"; under
        // a minute gives "0 min".
        return if (days > 0) {
            if (isVietnameseLocale()) days.toString() + " ngày " + hours.toString() + " giờ " + minutes.toString() + " phút"
            else days.toString() + " day " + hours.toString() + " hour " + minutes.toString() + " min"
        } else {
            if (hours > 0) {
                if (isVietnameseLocale()) hours.toString() + " giờ " + minutes.toString() + " phút"
                else hours.toString() + " hour " + minutes.toString() + " min"
            } else {
                if (isVietnameseLocale()) minutes.toString() + " phút"
                else minutes.toString() + " min"
            }
        }
    } catch (ex: Exception) {
        ex.printStackTrace()
        // Returns the literal text "null", not a null reference.
        return "null"
    }
}

// Trả về chuỗi thời gian dạng "yyyy-MM-dd HH:mm:ss" theo giờ mặc định
fun Long.formatDateTime(): String {
    return this.formatDate("yyyy-MM-dd HH:mm:ss")
}

// Trả về chuỗi thời gian theo định dạng được truyền vào
fun Long.formatDate(format: String): String {
    // The English locale keeps month names and digits the same whatever the device language.
    val formatter: DateFormat = SimpleDateFormat(format, DATE_LOCALE)
    try {
        return formatter.format(Date(this))
    } catch (ex: Exception) {
        logException(ex)
        // On failure this falls back to the current time rather than an empty string.
        return formatter.format(Date())
    }
}

// Trả về thời gian dạng giờ:phút, giờ có 2 chữ số (ví dụ: "09:05", "14:30")
fun Int.formatHoursMinutes(): String {
    // Input is minutes: 545 gives "09:05". Hours do not wrap at 24, so 1500 gives "25:00".
    val hours: Int = this / 60
    val minutes: Int = this % 60
    return "${if (hours < 10) "0$hours" else hours}:${if (minutes < 10) "0$minutes" else minutes}"
}

// Trả về thời gian dạng phút:giây, mỗi phần là 2 chữ số (ví dụ: "09:05", "12:34")
fun Long.formatMinutesSeconds(): String {
    // Input is seconds: 125 gives "02:05", and 6000 gives "100:00".
    val minutes: Long = this / 60
    val seconds: Long = this % 60
    return "${if (minutes < 10) "0$minutes" else minutes}:${if (seconds < 10) "0$seconds" else seconds}"
}

// Trả về thời gian hiện tại tính bằng mili giây (kiểu Long)
fun currentTimeMillis() = Calendar.getInstance().timeInMillis

private val DATE_LOCALE: Locale = Locale.ENGLISH
