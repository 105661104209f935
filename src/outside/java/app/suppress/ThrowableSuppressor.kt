/*
 * Attaches a suppressed exception to its cause with Throwable.addSuppressed when the SDK level is
 * 19 or higher, and otherwise hands it to the PlatformSupport fallback.
 */
package app.suppress

import app.platform.PlatformSupport

open class ThrowableSuppressor : PlatformSupport() {
    private fun isSdkAtLeast(version: Int): Boolean {
        val sdkInt = SdkVersion.sdkInt
        // An unknown level counts as new enough, so addSuppressed is used.
        return sdkInt == null || sdkInt >= version
    }

    override fun reportSuppressed(cause: Throwable, exception: Throwable) {
        if (isSdkAtLeast(19)) {
            cause.addSuppressed(exception)
        } else {
            super.reportSuppressed(cause, exception)
        }
    }

    // SDK level read through reflection; null when it is missing or not positive
    private object SdkVersion {
        @JvmField
        val sdkInt: Int? = try {
            val buildClass = Class.forName("android.os.Build\$VERSION")
            val field = buildClass.getField("SDK_INT")
            field.get(null) as? Int ?: 0
        } catch (e: Throwable) {
            0
        }.takeIf { it > 0 }
    }
}
