package app.api

import net.valrotra.core.database.KeyValueStore
import java.util.UUID

/** The install's own id, sent as `uuid`: made once and kept. */
object AdIdProvider {
    fun getUuid(): String {
        var uuid = KeyValueStore.getString("KEY_UUID")
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString()
            KeyValueStore.putString("KEY_UUID", uuid)
        }
        return uuid
    }
}
