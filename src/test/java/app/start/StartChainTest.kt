/*
 * Runs the splash screen under Robolectric against the AppTest server and checks each way its
 * config fetch can end. A normal config leads to MainActivity and is kept in ConfigStore. Version
 * overrides sent through server.setConfigOverride lead to a forced-update, optional-update or
 * maintenance dialog. A fetch from a bad IRIS.config path shows a toast and is retried, so tests
 * that break the path point it back at /config/config.php before they expect the next screen. The
 * last test checks that postToMainLooper hands work from a worker thread to the main looper.
 */
package app.start

import android.content.Intent
import android.os.Looper
import android.view.View
import app.config.ConfigStore
import app.util.postToMainLooper
import net.valrotra.core.config.IRIS
import net.valrotra.core.view.splash.StartActivity
import net.valrotra.story.R
import net.valrotra.story.view.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testing.AppTest
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartChainTest : AppTest() {

    /**
     * setup() takes the splash through create, start and resume, so its config fetch is already
     * under way when this returns.
     */
    private fun launch() = Robolectric.buildActivity(StartActivity::class.java).setup().get()

    private fun dialogButton(id: Int): View {
        // The dialog appears only after the fetched config is handled, and getLatestDialog is null
        // until a dialog has been shown, hence the safe call.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog().findViewById(id)
    }

    @Test
    fun splashFetchesConfigThenOpensMain() {
        val splash = launch()
        // Both checks are needed: the next started intent targets MainActivity, and the fetched
        // config was kept, with support.web built from the test server's URL.
        assertEquals(MainActivity::class.java.name, nextStarted(splash).component!!.className)
        assertEquals(server.url() + "/pages/index.html", ConfigStore.loadConfig()!!.support.web)
    }

    @Test
    fun forcedUpdateOffersOnlyTheUpdate() {
        // Only version.min and its news text are set; the test expects this to force an update.
        server.setConfigOverride("""{"version":{"min":30,"news":"Bản mới"}}""")
        val splash = launch()
        // A forced update hides Cancel, so OK is the only way out of the dialog.
        assertEquals(View.GONE, dialogButton(R.id.btnCancel).visibility)
        dialogButton(R.id.btnOK).performClick()
        // OK starts an ACTION_VIEW intent and also finishes the splash, so MainActivity is never
        // reached.
        assertEquals(Intent.ACTION_VIEW, shadowOf(splash).nextStartedActivity.action)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun optionalUpdateCanBeLeftForLater() {
        // Setting version.target instead of min makes the update optional.
        server.setConfigOverride("""{"version":{"target":30,"news":"Bản mới"}}""")
        val splash = launch()
        // Cancel dismisses the update and the chain goes on to MainActivity.
        dialogButton(R.id.btnCancel).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun maintenanceClosesTheApp() {
        // A maintenance message closes the app when OK is pressed and starts no activity.
        server.setConfigOverride("""{"version":{"maintenance":"Bảo trì"}}""")
        val splash = launch()
        dialogButton(R.id.btnOK).performClick()
        assertTrue(splash.isFinishing)
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun failedFetchShowsToastAndRetries() {
        // The /missing path makes the fetch fail, which shows the toast and schedules a retry.
        IRIS.config = server.url() + "/missing"
        val splash = launch()
        waitUntil { ShadowToast.shownToastCount() > 0 }
        assertNull(shadowOf(splash).nextStartedActivity)
        // The path is changed only after the toast, so the pending retry reads the working config
        // and the splash then starts the next screen.
        IRIS.config = server.url() + "/config/config.php"
        assertNotNull(nextStarted(splash))
    }

    @Test
    fun aSplashClosedBeforeItsRetrySendsNoRetry() {
        IRIS.config = server.url() + "/missing"
        // The controller is kept rather than the activity, so the splash can be taken through
        // pause, stop and destroy while its retry is pending.
        val splash = Robolectric.buildActivity(StartActivity::class.java).setup()
        waitUntil { ShadowToast.shownToastCount() > 0 }
        splash.pause().stop().destroy()
        IRIS.config = server.url() + "/config/config.php"
        // Past the retry's five seconds: a retry would have fetched and kept the config.
        repeat(8) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); Thread.sleep(100) }
        // No kept config shows that no retry fetched after the splash was destroyed.
        assertNull(ConfigStore.loadConfig())
        // The destroyed splash also started nothing.
        assertNull(shadowOf(splash.get()).nextStartedActivity)
    }

    @Test
    fun aPostFromAWorkerThreadRunsOnTheMainThread() {
        var ranOn: Thread? = null
        // join() ensures the post was made before the main looper is idled; idle() then runs the
        // queued block.
        Thread { postToMainLooper { ranOn = Thread.currentThread() } }.apply { start(); join() }
        shadowOf(Looper.getMainLooper()).idle()
        // The block must have run on the main looper's thread, not on the worker that posted it.
        assertEquals(Looper.getMainLooper().thread, ranOn)
    }
}
