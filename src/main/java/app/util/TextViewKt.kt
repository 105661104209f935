/*
 * Sets a TextView's color or HTML text, using FROM_HTML_MODE_LEGACY on API 24+ and the
 * single-argument fromHtml below it.
 */
package app.util

import android.os.Build
import android.text.Html
import android.widget.TextView

fun TextView.setTextColorValue(color: Int) {
    setTextColor(color)
}

fun TextView.setHtmlText(value: String) {
    this.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        Html.fromHtml(value, Html.FROM_HTML_MODE_LEGACY)
    } else {
        Html.fromHtml(value)
    }
}
