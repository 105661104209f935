package app.util

import android.view.View
import app.config.ConfigStore
import app.res.AppBase
import app.toast.Toasts
import java.util.Locale
import org.greenrobot.eventbus.EventBus

/** App-wide utility functions callable as top-level functions (JVM: AppUtilsKt). */


/** Kết quả lần kiểm tra Accessibility gần nhất, dùng lại trong 5 giây. */
private var cachedAccessibilityEnabled = false

/** Cờ sẵn sàng của app, đọc qua [isReady]. */
private var isReady = false

private var permissionsReady = true

/** Cờ admin lấy từ config đã lưu. */
private val adminUser: Boolean by lazy { ConfigStore.config?.admin ?: false }

/** Thời điểm (ms) lần gọi GC gần nhất. 0 = chưa từng gọi. */
private var lastGcTime: Long = 0L

/** Thời điểm (ms) lần kiểm tra Accessibility gần nhất. */
private var lastAccessibilityCheck: Long = 0L

/** True nếu ngôn ngữ mặc định của thiết bị là tiếng Việt. */
private val vietnameseLocale: Boolean by lazy { Locale.getDefault().language == "vi" }

fun postEvent(event: Any) {
    EventBus.getDefault().post(event)
}

/**
 * EventBus throws when an object is registered twice, so registration is checked first.
 */
fun Any.registerIfAbsent() {
    if (!EventBus.getDefault().isRegistered(this)) {
        EventBus.getDefault().register(this)
    }
}

/**
 * Can be called repeatedly; an unregistered object is left alone.
 */
fun Any.unregisterSubscriber() {
    if (EventBus.getDefault().isRegistered(this)) {
        EventBus.getDefault().unregister(this)
    }
}

fun View.accessibilityFocus(msg: String = "") {
    if (isAccessibilityOn()) {
        // post defers the event until the current UI work is done.
        post { setAccessibilityDescription(msg, this) }
    }
}

private fun setAccessibilityDescription(msg: String, view: android.view.View) {
    // An empty message keeps the existing description but still sends the focus event.
    if (msg.isNotEmpty()) {
        view.contentDescription = msg
    }
    view.sendAccessibilityEvent(android.view.accessibility.AccessibilityEvent.TYPE_VIEW_FOCUSED)
}

// ---------------------------------------------------------------------------
// Readiness / app state
// ---------------------------------------------------------------------------

fun isAdminUser(): Boolean = adminUser

fun isReady(): Boolean = isReady

fun getAppContext(): android.content.Context =
    AppBase.instance.applicationContext

/** Trả về giá trị của [key] nếu map có key đó, ngược lại trả về [defaultValue]. */
fun <K, V> Map<K, V>.valueOrDefault(key: K, defaultValue: V): V {
    return if (containsKey(key)) this[key]!! else defaultValue
}

// ---------------------------------------------------------------------------
// Accessibility service check
// ---------------------------------------------------------------------------

fun isAccessibilityOff(): Boolean = !isAccessibilityOn()

fun isAccessibilityOn(): Boolean {
    return try {
        // Dùng lại kết quả lần kiểm tra trước nếu chưa quá 5 giây.
        val now = java.util.Calendar.getInstance().timeInMillis
        // Reuses the last result for 5 s; a check at t=0 serves every call up to t=4999.
        if (now - lastAccessibilityCheck < 5_000L) return cachedAccessibilityEnabled
        lastAccessibilityCheck = now
        val am = getAppContext()
            .getSystemService(android.content.Context.ACCESSIBILITY_SERVICE) as android.view.accessibility.AccessibilityManager
        // Counts as on only when a spoken-feedback service is enabled, not just any accessibility
        // service.
        val enabled = am.isEnabled &&
            am.getEnabledAccessibilityServiceList(
                android.accessibilityservice.AccessibilityServiceInfo.FEEDBACK_SPOKEN
            ).isNotEmpty()
        cachedAccessibilityEnabled = enabled
        enabled
    } catch (e: Exception) {
        e.printStackTrace()
        // The timestamp is already set when a failure comes after it, so this false is also reused
        // for 5 s.
        cachedAccessibilityEnabled = false
        false
    }
}

// ---------------------------------------------------------------------------
// Vietnamese locale flag
// ---------------------------------------------------------------------------

fun isVietnameseLocale(): Boolean = vietnameseLocale

// ---------------------------------------------------------------------------
// GC helpers — Calendar / System.gc().
// ---------------------------------------------------------------------------

fun runGcThrottled() {
    val now = java.util.Calendar.getInstance().timeInMillis
    // Runs at most once per 10 s; the first call always runs because lastGcTime starts at 0.
    if (now - lastGcTime > 10_000L) {
        lastGcTime = now
        System.gc()
        Runtime.getRuntime().gc()
    }
}

// ---------------------------------------------------------------------------
// Toast helpers
// ---------------------------------------------------------------------------

fun showShortToast(mes: String) {
    // Uses the application context, so these toasts need no activity.
    Toasts.makeToast(getAppContext(), mes, android.widget.Toast.LENGTH_SHORT, true).show()
}

fun showLongToast(mes: String) {
    Toasts.makeToast(getAppContext(), mes, android.widget.Toast.LENGTH_LONG, true).show()
}

fun showShortStyledToast(mes: String) {
    Toasts.makeStyledToast(getAppContext(), mes, android.widget.Toast.LENGTH_SHORT, true).show()
}

fun showShortPlainToast(mes: String) {
    Toasts.makePlainToast(getAppContext(), mes, android.widget.Toast.LENGTH_SHORT).show()
}

fun showErrorToast(mes: String) {
    Toasts.makeErrorToast(getAppContext(), mes, android.widget.Toast.LENGTH_SHORT, true).show()
}
