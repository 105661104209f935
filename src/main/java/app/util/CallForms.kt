/*
 * Most declarations here only forward to a helper of this package, with receiver and parameters
 * swapped, so their behaviour, nulls and failures are those of the target. A few hold logic of
 * their own: isDebugMode is fixed at false, dpToPx scales by display density, and the two colour
 * getters read through ContextCompat.
 */
package app.util

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import net.valrotra.core.view.base.BaseActivity

// The call forms that callers use for the helpers of this package: the function form of an
// extension, the extension form of a function, and the other names that the callers give them.

interface AvatarLoadListener {
    fun onLoadSuccess(bm: Bitmap)
    fun onLoadFailed()
}

object LocaleUtils {
    /**
     * The fully qualified name picks the package-level function; an unqualified call inside this
     * object would resolve to this member and call itself.
     */
    fun isVietnameseLocale(): Boolean = app.util.isVietnameseLocale()
}

/**
 * Both values are read again on each access and never cached, because these getters have no
 * backing field.
 */
val mContext: Context get() = getAppContext()
val primaryColor: Int get() = getPrimaryColor()

fun isDebugMode(): Boolean = false

fun show(view: View) = view.show()
fun hide(view: View) = view.hide()
/**
 * conceal is a second name for hide, not for makeInvisible.
 */
fun conceal(view: View) = view.hide()
fun makeInvisible(view: View) = view.makeInvisible()
fun animateAndClear(view: View) = view.animateAndClear()
fun setBorder(view: View, width: Int, color: Int) = view.setBorder(width, color)
fun setRoundedBackground(view: View, radius: Int, color: Int) = view.setRoundedBackground(radius, color)
fun createBitmapFromView(view: View, width: Int, height: Int) = view.createBitmapFromView(width, height)
fun loadImage(view: ImageView, value: Any) = view.loadImage(value)
fun tintColor(view: ImageView, color: Int) = view.tintColor(color)
fun setHtmlText(view: TextView, value: String) = view.setHtmlText(value)
fun setTextColorValue(view: TextView, color: Int) = view.setTextColorValue(color)
fun disableItemAnimator(view: RecyclerView) = view.disableItemAnimator()
fun scrollToPositionSafe(view: RecyclerView, position: Int) = view.scrollToPositionSafe(position)

fun View.announceAccessibility(msg: String = "") = accessibilityFocus(msg)
@JvmName("announceAccessibilityOf")
fun announceAccessibility(view: View, msg: String) = view.accessibilityFocus(msg)
fun BaseActivity.dismissKeyboard() = hideKeyboardInActivity(this)
fun hideSoftKeyboard(activity: BaseActivity) = hideKeyboardInActivity(activity)
fun BaseActivity.showKeyboard(edt: EditText) = showKeyboard(this, edt)
/**
 * The receiver may be null, and it is passed on to hideKeyboard as it is.
 */
fun View?.hideKeyboard() = hideKeyboard(this)
fun Context.isServiceRunning(serviceClass: Class<*>) = isServiceRunning(this, serviceClass)

fun registerIfAbsent(obj: Any) = obj.registerIfAbsent()
fun unregisterSubscriber(obj: Any) = obj.unregisterSubscriber()
/**
 * Receiver and argument are swapped: 500.postDelayedInt(r) calls postDelayedInt(500, r).
 */
fun Int.postDelayedInt(run: Runnable) = postDelayedInt(this, run)
fun runDelayed(delay: Int, run: Runnable) = postDelayedInt(delay, run)

fun Throwable.logException() = logException(this)
fun Any.logAny() = logAny(this)
fun toJson(obj: Any): String = obj.toJson()
fun <T> fromJson(json: String, clazz: Class<T>): T = json.fromJson(clazz)
fun <K, V> getOrDefault(map: Map<K, V>, key: K, defaultValue: V): V = map.valueOrDefault(key, defaultValue)

fun formatDate(time: Long, format: String) = time.formatDate(format)
fun formatHoursMinutes(minutes: Int) = minutes.formatHoursMinutes()
fun formatCountString(value: String) = value.formatCountString()
fun formatFileSizeWhole(size: Long) = size.formatFileSizeWhole()
fun formatFileSizeCompact(size: Long) = size.formatFileSizeCompact()
fun encodeUrl(value: String) = value.encodeUrl()
fun parseColorString(value: String) = value.parseColorString()
fun String.showLongToast() = showLongToast(this)

fun Int.getColorResource() = getColorResource(this)
fun Int.withAlpha(alpha: Double) = withAlpha(this, alpha)
fun getColorResourceFor(context: Context, id: Int) = ContextCompat.getColor(context, id)
fun Activity.getThemeColor(id: Int) = ContextCompat.getColor(this, id)

fun Activity.getScreenWidth() = getScreenWidth(this)

fun getDp5() = dp5
fun getDp10() = dp10
fun getDp15() = dp15
/**
 * At density 2.75, dpToPx(10f) gives 27.5; the result stays a Float and is not rounded.
 */
fun dpToPx(dp: Float): Float = dp * getAppContext().resources.displayMetrics.density
/**
 * The receiver-less call dpToPx() resolves to an Int extension of that name, not to dpToPx(Float)
 * above, which needs an argument.
 */
fun Int.dpIntToPx(): Int = dpToPx()
