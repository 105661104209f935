package app.deviceid

import app.task.CoroutineRunner
import app.util.getAppContext
import app.util.logDebugTagged
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import net.valrotra.core.database.KeyValueStore

/**
 * GaidManager – quản lý Google Advertising ID (GAID) của device.
 *
 * GAID được lưu local (key: KEY_GAID_DEVICE).
 */
object GaidManager {

    /**
     * Gọi AdvertisingIdClient.getAdvertisingIdInfo() và cập nhật kết quả vào local.
     */
    private fun fetchAdvertisingId() {
        // Stays null when the Play services lookup throws, so the next step sees no info.
        var info: AdvertisingIdClient.Info? = null
        try {
            info = AdvertisingIdClient.getAdvertisingIdInfo(getAppContext())
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val advertisingId: String? = try {
            // A failed lookup leaves info null; the !! then throws and is caught, giving null.
            info!!.id
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

        // Only a non-null id is stored, so a failed fetch keeps the previously saved value.
        advertisingId?.let { saveAdvertisingId(it) }
        logDebugTagged("GAID", advertisingId ?: "null")
    }

    /** Lưu GAID xuống local (key: KEY_GAID_DEVICE). */
    private fun saveAdvertisingId(id: String) {
        KeyValueStore.putString("KEY_GAID_DEVICE", id)
    }

    /** Trả về GAID đã lưu, hoặc chuỗi "none" nếu chưa có. */
    fun getSavedAdvertisingId(): String {
        val stored = KeyValueStore.getString("KEY_GAID_DEVICE")
        // Empty means nothing was ever saved.
        if (stored.isEmpty()) {
            return "none"
        }
        return stored
    }

    fun getGaid(): String = getSavedAdvertisingId()

    /**
     * Yêu cầu lấy GAID qua [CoroutineRunner].
     */
    fun requestAdvertisingId() {
        // getAdvertisingIdInfo blocks and is refused on the main thread, so the fetch runs through
        // CoroutineRunner.
        CoroutineRunner { fetchAdvertisingId() }.launch()
    }
}
