package app.util

import android.net.Uri
import java.text.DecimalFormat
import java.text.Normalizer
import java.util.Locale
import java.util.regex.Pattern
import kotlin.math.log10
import kotlin.math.pow

// ===== Mã hóa chuỗi để dùng trong URL =====
fun String.encodeUrl(): String = Uri.encode(this, "@#&=*+-_.,:!?()/~'%")

// Định dạng số byte (kiểu Int) thành chuỗi kích thước dễ đọc (KB, MB, ...)
fun Int.formatBytesInt(): String = this.toLong().formatFileSize()

// Định dạng số byte (kiểu Long) thành chuỗi kích thước (ví dụ: "1.2 MB")
fun Long.formatFileSize(): String {
    if (this <= 0) return "0"
    return try {
        val units = arrayOf("B", "KB", "MB", "GB", "TB")
        // digitGroups is the truncated base-1024 logarithm: 1536 gives 1, so the result is "1.5
        // KB".
        val digitGroups = (log10(this.toDouble()) / log10(1024.0)).toInt()
        // From 1024^5 bytes up, digitGroups is 5, units[5] throws and the catch returns "0".
        DecimalFormat("#,##0.#").format(
            this / 1024.0.pow(digitGroups.toDouble())
        ) + " " + units[digitGroups]
    } catch (ex: Exception) {
        logException(ex)
        "0"
    }
}

// Định dạng dung lượng file thành chuỗi đơn giản, ví dụ "123MB"
fun Long.formatFileSizeWhole(): String {
    if (this <= 0) return "0"
    return try {
        val units = arrayOf("B", "KB", "MB", "GB", "TB")
        val digitGroups = (log10(this.toDouble()) / log10(1024.0)).toInt()
        // Same as formatFileSize, but with no decimals and no space: 1536 rounds half-even to
        // "2KB".
        DecimalFormat("#,##0").format(
            this / 1024.0.pow(digitGroups.toDouble())
        ) + units[digitGroups]
    } catch (ex: Exception) {
        logException(ex)
        "0"
    }
}

// Định dạng dung lượng file gọn, ví dụ "1.5GB"
fun Long.formatFileSizeCompact(): String {
    if (this <= 0) return "0"
    return try {
        val units = arrayOf("B", "KB", "MB", "GB", "TB")
        val digitGroups = (log10(this.toDouble()) / log10(1024.0)).toInt()
        // One decimal and no space: 1536 gives "1.5KB".
        DecimalFormat("#,##0.#").format(
            this / 1024.0.pow(digitGroups.toDouble())
        ) + units[digitGroups]
    } catch (ex: Exception) {
        logException(ex)
        "0"
    }
}

// Định dạng số lớn (Long) thành chuỗi ngắn gọn có K, M (như 1.2K, 3M)
fun Long.formatCount(): String {
    try {
        // Values up to and including 1000 come back unchanged, so 1000 stays "1000", as do
        // negatives.
        if (this <= 1000) return this.toString()
        return if (this <= 10000) {
            // The hundreds digit is truncated, not rounded: 1550 gives "1.5K" and 2000 gives "2K".
            val num = (this % 1000) / 100
            (this / 1000).toString() +
                    (if (num != 0L) ("." + num) else "") + "K"
        } else if (this <= 1000000) {
            ((this / 1000)).toString() + "K"
        } else if (this <= 1000000000) {
            // Same truncation for millions: 1,250,000 gives "1.2M". Above 1,000,000,000 the plain
            // number is returned.
            val num = (this % 1000000) / 100000
            (this / 1000000).toString() +
                    (if (num != 0L) ("." + num) else "") + "M"
        } else {
            this.toString()
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return this.toString()
}

// Định dạng chuỗi số (String) thành chuỗi ngắn gọn (ví dụ "1.2K", "3M")
fun String.formatCountString(): String {
    try {
        // Non-numeric text is logged and returned as is.
        return this.toLong().formatCount()
    } catch (ex: Exception) {
        logException(ex)
    }
    return this
}

// Bỏ dấu tiếng Việt, chuyển thành không dấu, viết hoa
fun String.stripDiacritics(): String {
    // NFD splits an accented letter into its base letter plus combining marks, which the pattern
    // removes: "ế" becomes "E".
    val temp: String = Normalizer.normalize(this, Normalizer.Form.NFD)
    val pattern: Pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+")
    val str: String = pattern.matcher(temp).replaceAll("").uppercase()
    // Đ has no decomposition, so it is mapped separately, after uppercasing has turned "đ" into
    // "Đ".
    return str.replace(Regex("Đ"), "D")
}

// Tách chuỗi thành danh sách chuỗi con theo dấu phân cách, có giới hạn số phần tử
fun String.splitString(regex: String, limit: Int): List<String> =
    this.split(regex, ignoreCase = false, limit = limit)
