package playservices

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.pm.PackageManager

/**
 * Whether Google Play services is on the device: 0 when it is, 1 (missing) when not. A missing
 * service is one the user can resolve by installing it.
 */
class PlayServicesApi private constructor() {

    fun isGooglePlayServicesAvailable(activity: Activity): Int = try {
        activity.packageManager.getPackageInfo("com.google.android.gms", 0)
        SUCCESS
    } catch (e: PackageManager.NameNotFoundException) {
        SERVICE_MISSING
    }

    fun isUserResolvableError(code: Int) = code == SERVICE_MISSING

    fun getErrorDialog(activity: Activity, code: Int, requestCode: Int): Dialog? =
        if (isUserResolvableError(code)) AlertDialog.Builder(activity)
            .setMessage("Google Play services is not installed.")
            .setPositiveButton(android.R.string.ok, null)
            .create() else null

    companion object {
        private const val SUCCESS = 0
        private const val SERVICE_MISSING = 1
        private val instance = PlayServicesApi()
        fun getInstance() = instance
    }
}
