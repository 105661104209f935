package app.config

import app.util.fromJson
import app.util.logException
import app.util.toJson
import net.valrotra.core.config.ConfigBase
import net.valrotra.core.database.KeyValueStore
import java.util.UUID

/**
 * Kho lưu trữ ConfigBase cục bộ qua KeyValueStore.
 * Tự nạp config khi khởi tạo và khởi tạo UUID thiết bị.
 */
class ConfigStore { companion object {
    /** Bản cấu hình hiện tại đã nạp; có thể null nếu chưa được lưu trước đó. */
    var config: ConfigBase? = loadConfig()
        /**
         * Only refreshConfig replaces the loaded config.
         */
        private set

    /** Các callback đang chờ, được gọi mỗi khi config được nạp lại. */
    private val pending = HashMap<String, () -> Unit>()

    /** Gọi các callback đang chờ. */
    private fun flushPending() {
        // HashMap order is undefined, so callbacks run in no fixed order. Nothing removes them, so
        // each one runs on every refresh.
        for ((_, listener) in pending) {
            listener()
        }
    }

    /** Nạp ConfigBase đã lưu từ KeyValueStore; trả về null khi chưa có hoặc lỗi parse. */
    fun loadConfig(): ConfigBase? {
        return try {
            // Gson returns null for empty input, so a never-saved config yields null.
            KeyValueStore.getString(
                "KEY_CONFIG_23"
            ).fromJson(ConfigBase::class.java)
        } catch (e: Exception) {
            logException(e)
            null
        }
    }

    /** Lấy UUID thiết bị đã lưu, hoặc sinh UUID mới và lưu lại nếu chưa có. */
    fun getOrCreateUuid(): String {
        var uuid = KeyValueStore.getString("KEY_UUID_DEVICE")
        // Generated once and persisted, so later calls return the same id.
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString()
            KeyValueStore.putString("KEY_UUID_DEVICE", uuid)
        }
        return uuid
    }

    /** Đọc cờ boolean theo key trong KeyValueStore (mặc định true). */
    fun readFlag(key: String): Boolean {
        // A key never written reads as true; it reads false only after clearFlag.
        return KeyValueStore.getBoolean(key, true)
    }

    /** Lưu đối tượng config dưới dạng JSON string key "KEY_CONFIG_23". */
    fun saveConfig(values: Any) {
        // Must use the same key as loadConfig. Does not update config; call refreshConfig to
        // reload it.
        KeyValueStore.putString("KEY_CONFIG_23", values.toJson())
    }

    /** Đặt cờ boolean theo key trong KeyValueStore về false. */
    fun clearFlag(key: String) {
        KeyValueStore.putBoolean(key, false)
    }

    /** Đọc lại config từ KeyValueStore rồi gọi các callback đang chờ. */
    fun refreshConfig() {
        // Reload before notifying, so callbacks see the new config.
        config = this.loadConfig()
        flushPending()
    }
}
}
