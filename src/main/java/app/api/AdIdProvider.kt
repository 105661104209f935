package app.api

import app.config.ConfigStore

/** The install's own id, sent as `uuid`: the same id that AppLovin gets. */
object AdIdProvider {
    fun getUuid(): String = ConfigStore.getOrCreateUuid()
}
