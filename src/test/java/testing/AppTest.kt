package testing

import android.app.Activity
import android.app.ActivityManager
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import app.config.ConfigStore
import app.story.sync.StoryRepository
import net.valrotra.core.config.IRIS
import net.valrotra.core.database.DatabaseLocalRoom
import net.valrotra.story.database.room.RoomDatabase
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StoryServer
import java.net.URL
import java.time.Duration

/**
 * Runs the app against the story server stand-in: the server starts once, and before each test the
 * app (already created by Robolectric from the manifest) is pointed at it, as the start command does.
 */
abstract class AppTest {

    val server: StoryServer get() = shared

    @Before
    fun pointAppAtServer() {
        freshInstall()
        shared.reset()
        IRIS.server = shared.url()
        IRIS.config = shared.url() + "/config/config.php"
    }

    /** Each test starts as a fresh install: the databases that the app keeps open are let go. */
    private fun freshInstall() {
        for ((holder, field) in listOf(DatabaseLocalRoom::class.java to "database", RoomDatabase::class.java to "INSTANCE")) {
            holder.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        }
        ConfigStore.refreshConfig()
        StoryRepository::class.java.getDeclaredField("lastOnlineSync").apply { isAccessible = true }.set(null, 0L)
    }

    /** On a device a started service shows among the running ones; so [service] does here. */
    fun showAsRunning(service: Class<*>) {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(ActivityManager::class.java)).setServices(listOf(
            ActivityManager.RunningServiceInfo().apply { this.service = ComponentName(app, service) }))
    }

    /** The stories that the server counts as being read or listened to now. */
    fun onlineAll(): String = URL(shared.url() + "/api/onlineAll").readText()

    /** Runs the main looper (and its clock) until [done] holds, while network calls finish on their threads. */
    fun waitUntil(timeoutMs: Long = 15_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    /** The next activity that [activity] starts, waiting for it. */
    fun nextStarted(activity: Activity): Intent {
        var next: Intent? = null
        waitUntil { next = shadowOf(activity).nextStartedActivity; next != null }
        return next!!
    }

    companion object {
        val shared: StoryServer by lazy { StoryServer.start(0) }
    }
}
