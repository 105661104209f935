/*
 * Resolves app colors: theme color resources are read once through the application context and
 * cached by lazy delegates, while the other helpers resolve a color on every call from a resource
 * id, an activity theme attribute or a color string.
 */
package app.util

import android.graphics.Color
import android.util.TypedValue
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import net.valrotra.story.R
import net.valrotra.core.view.base.BaseActivity

/** Các màu theme, nạp lười từ resource. */
private val themeColorFive: Int by lazy { getColorResource(R.color.themeColorFive) }
/**
 * Each delegate resolves on first read and keeps that value for the life of the process.
 */
private val themeColorOne: Int by lazy { getColorResource(R.color.themeColorOne) }
private val themeColorTwo: Int by lazy { getColorResource(R.color.themeColorTwo) }
private val themeColorThree: Int by lazy { getColorResource(R.color.themeColorThree) }
private val themeColorFour: Int by lazy { getColorResource(R.color.themeColorFour) }
private val themeColorSix: Int by lazy { getColorResource(R.color.themeColorSix) }
private val themeColorEleven: Int by lazy { getColorResource(R.color.themeColorEleven) }
private val themeColorSeven: Int by lazy { getColorResource(R.color.themeColorSeven) }
private val themeColorEight: Int by lazy { getColorResource(R.color.themeColorEight) }
private val themeColorNine: Int by lazy { getColorResource(R.color.themeColorNine) }
private val themeColorTen: Int by lazy { getColorResource(R.color.themeColorTen) }
private val themeColorTwelve: Int by lazy { getColorResource(R.color.themeColorTwelve) }

/**
 * Đặt alpha của [colorInt] theo tỉ lệ [alpha] (0..1), dùng
 * androidx.core.graphics.ColorUtils.
 */
fun withAlpha(colorInt: Int, alpha: Double): Int= ColorUtils.setAlphaComponent(colorInt, (alpha * 255).toInt())

/**
 * Returns the cached themeColorOne, so the resource is read at most once.
 */
fun getPrimaryColor(): Int =themeColorOne

/**
 * Reads the attribute from this activity's theme, following references; if the attribute is
 * absent, data stays at TypedValue's default of 0.
 */
fun BaseActivity.resolveThemeColor(attrResId: Int): Int {
    val tv = TypedValue()
    theme.resolveAttribute(attrResId, tv, true)
    return tv.data
}

fun getColorResource(id: Int): Int = ContextCompat.getColor(getAppContext(), id)

fun getColorResourceValue(id: Int): Int {
    return ContextCompat.getColor(getAppContext(), id)
}

/**
 * Throws IllegalArgumentException when Color.parseColor cannot parse the string.
 */
fun String.parseColorString(): Int = Color.parseColor(this)
