package app.init

import net.valrotra.core.database.KeyValueStore

/**
 * The ids sent with each call: `i` is the install (made on the first start and kept), `u` the
 * session, which begins at init() and again when the app comes back after a long pause.
 */
object AppInit {
    private const val SESSION_TIMEOUT = 30 * 60 * 1000L

    var installId = 0L
        private set
    var sessionId = 0L
        private set
    private var pausedAt = 0L

    fun init() {
        installId = KeyValueStore.getLong("KEY_INSTALL_ID", 0L)
        if (installId == 0L) {
            installId = System.currentTimeMillis()
            KeyValueStore.putLong("KEY_INSTALL_ID", installId)
        }
        sessionId = System.currentTimeMillis()
    }

    fun pauseTracking() {
        pausedAt = System.currentTimeMillis()
    }

    fun resumeTracking() {
        if (pausedAt != 0L && System.currentTimeMillis() - pausedAt > SESSION_TIMEOUT) {
            sessionId = System.currentTimeMillis()
        }
        pausedAt = 0L
    }
}
