package app.util

import com.safedk.android.utils.Logger

// ---------------------------------------------------------------------------
// Keyboard helpers
// ---------------------------------------------------------------------------

/** Ẩn bàn phím đang mở cho [view]; bỏ qua nếu [view] là null. */
fun hideKeyboard(view: android.view.View?) {
    // A null view is ignored.
    if (view == null) return
    try {
        val imm = getAppContext()
            .getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as android.view.inputmethod.InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    } catch (e: Exception) {
        logException(e)
    }
}

fun hideKeyboardInActivity(activity: net.valrotra.core.view.base.BaseActivity) {
    try {
        val imm = activity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE)
                as android.view.inputmethod.InputMethodManager
        // With no focused view there is no window token, so nothing is hidden.
        val focused = activity.currentFocus
        if (focused != null) {
            imm.hideSoftInputFromWindow(focused.windowToken, 0)
        }
    } catch (e: Exception) {
        logException(e)
    }
}

// ---------------------------------------------------------------------------
// Network / connectivity helpers.
// ---------------------------------------------------------------------------

/**
 * Kiểm tra kết nối mạng — 2 bước: (1) `ConnectivityManager.activeNetworkInfo` check
 * non-null + `isConnected` → false nếu mất mạng; (2) nếu có hoạt động thì
 * `activeNetworkInfo.isRoaming` → false nếu đang roaming. Toàn bộ wrap try/catch.
 */
fun isNetworkAvailable(): Boolean {
    try {
        val cm = getAppContext().applicationContext
            .getSystemService(android.content.Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager
        val activeNetwork = cm.activeNetworkInfo
        // No active network, or one not connected, counts as unavailable.
        if (activeNetwork == null || !activeNetwork.isConnected) {
            return false
        }
        // A roaming connection also counts as unavailable.
        if (activeNetwork.isRoaming) {
            return false
        }
        return true
    } catch (e: Exception) {
        logException(e)
        return true
    }
}

// ---------------------------------------------------------------------------
// Battery / power-save helpers.
// ---------------------------------------------------------------------------

/**
 * Kiểm tra chế độ tiết kiệm pin — [android.os.PowerManager.isPowerSaveMode] qua
 * `getSystemService`, wrap try/catch. Trả về `false` khi có lỗi.
 */
fun isPowerSaveOn(): Boolean {
    return try {
        val pm = getAppContext()
            .getSystemService(android.content.Context.POWER_SERVICE) as android.os.PowerManager
        pm.isPowerSaveMode  // Battery-saver on/off
    } catch (e: Exception) {
        logException(e)
        return false
    }
}

// ---------------------------------------------------------------------------
// Service running check + battery saver settings.
// ---------------------------------------------------------------------------

/**
 * Kiểm tra service có đang chạy — [android.app.ActivityManager.getRunningServices]
 * (giới hạn Integer.MAX_VALUE), so sánh [java.lang.Class.getName] của từng service
 * đang chạy với tên class truyền vào. Trả về `false` nếu không tìm thấy/có lỗi.
 */
fun isServiceRunning(context: android.content.Context, serviceClass: Class<*>): Boolean {
    try {
        val manager = context.getSystemService(android.content.Context.ACTIVITY_SERVICE) as android.app.ActivityManager
        // Integer.MAX_VALUE removes the list limit. Since Android 8 this list holds only the
        // caller's own services.
        for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
            // Compares fully qualified class names.
            if (serviceClass.name == service.service.className) {
                return true
            }
        }
        return false
    } catch (e: Exception) {
        logException(e)
        return false
    }
}

fun android.content.Context.openBatterySaverSettings() {
    try {
        // ACTION_BATTERY_SAVER_SETTINGS exists from API 22; on older versions this does nothing.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
            // The settings screen takes no data: an intent with a package URI matches no activity.
            val intent = android.content.Intent(android.provider.Settings.ACTION_BATTERY_SAVER_SETTINGS)
            // An ActivityNotFoundException from a device without this screen is caught and logged
            // below.
            startActivityWithSafeDkLog(this, intent)
        }
    } catch (e: Exception) {
        logException(e)
    }
}

/** Ghi log SafeDK rồi mở [intent]; bỏ qua nếu [intent] là null. */
fun startActivityWithSafeDkLog(context: android.content.Context, intent: android.content.Intent?) {
    // The log line is written even when the intent is null.
    Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
    if (intent == null) {
        return
    }
    context.startActivity(intent)
}

// ---------------------------------------------------------------------------
// Keyboard helpers — show.
// ---------------------------------------------------------------------------

/**
 * show bàn phím — wrap [android.view.inputmethod.InputMethodManager.showSoftInput]
 * sau khi yêu cầu focus cho [edt]. Wrap try/catch, ghi log lỗi qua [logException].
 */
fun showKeyboard(activity: net.valrotra.core.view.base.BaseActivity, edt: android.widget.EditText) {
    try {
        // Focus is requested first so showSoftInput has a focused target. SHOW_IMPLICIT marks the
        // request as not explicitly asked for by the user.
        edt.requestFocus()
        val imm = activity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE)
                as android.view.inputmethod.InputMethodManager
        imm.showSoftInput(edt, android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT)
    } catch (e: Exception) {
        logException(e)
    }
}
