/*
 * Drives the reader's floating bubble from its button through the overlay window that
 * BubbleReadService adds, using Robolectric's shadows. openBubble clicks the button, takes the
 * service intent that the click queued, builds the service from it and returns the last window
 * that the service added. Each test first sets whether overlays may be drawn. It then checks one
 * path: chapter paging, settings sync, stopping, the permission dialog, or the daily time limit.
 * The service controllers are kept in a shared list so that the @After method destroys every
 * bubble that a test created.
 */
package net.valrotra.story.view.read

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import app.story.store.StoryStore
import org.robolectric.RuntimeEnvironment
import net.valrotra.core.database.KeyValueStore
import net.valrotra.story.R
import net.valrotra.story.view.read.bubble.BubbleReadService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.shadow.api.Shadow
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BubbleReaderTest : ReaderTest() {

    /**
     * A getter, so each use reads the application that Robolectric set up for the current test.
     */
    private val app: android.app.Application get() = RuntimeEnvironment.getApplication()
    private val services = ArrayList<ServiceController<BubbleReadService>>()

    @After
    fun closeBubbles() {
        services.forEach { it.destroy() }
    }

    /** Taps the reader's bubble control and runs the service that it starts; the overlay window is the last view added. */
    private fun openBubble(reader: ReadActivity): Pair<BubbleReadService, View> {
        reader.findViewById<View>(R.id.btnReadBubble).performClick()
        // Takes the intent off the shadow's queue of started services. A second call returns the
        // next intent, or null.
        val intent = shadowOf(app).nextStartedService
        // The controller is tracked before create() runs onCreate, so a bubble is still torn down
        // if a later step fails.
        val service = Robolectric.buildService(BubbleReadService::class.java, intent).also { services.add(it) }.create().get()
        val windows = Shadow.extract<ShadowWindowManagerImpl>(service.getSystemService(Context.WINDOW_SERVICE)).views
        return service to windows.last()
    }

    private fun View.bubbleText() = findViewById<TextView>(R.id.descriptionText).text.toString()

    @Test
    fun bubbleShowsTheTextInAnOverlayAndItsNextButtonLoadsTheNextChapter() {
        ShadowSettings.setCanDrawOverlays(true)
        val reader = openReader(story("meo-mun-di-hoc", 3), 0)
        val (_, window) = openBubble(reader)
        assertTrue(window.bubbleText().startsWith(chapterLines("meo-mun-di-hoc/1")[0]))

        window.findViewById<View>(R.id.queueButton).performClick()
        // The next chapter loads off the main thread, so the test polls while idling the looper.
        // The reader's own text is checked afterwards to show that both views moved together.
        waitUntil { window.bubbleText().startsWith(chapterLines("meo-mun-di-hoc/2")[0]) }
        assertTrue(reader.text().startsWith(chapterLines("meo-mun-di-hoc/2")[0]))
    }

    @Test
    fun aSettingsChangeReachesTheBubble() {
        ShadowSettings.setCanDrawOverlays(true)
        val reader = openReader(story("meo-mun-di-hoc", 3), 0)
        val (_, window) = openBubble(reader)
        reader.findViewById<View>(R.id.btnReadSettings).performClick()
        (ShadowDialog.getLatestDialog() as ReadSettingsDialog).findViewById<Spinner>(R.id.readFontSize).setSelection(9)
        val text = window.findViewById<TextView>(R.id.descriptionText)
        waitUntil { text.textSize == reader.findViewById<TextView>(R.id.readContent).textSize && StoryStore.getSettings().fontSize == 30 }
    }

    @Test
    fun aSecondTapOnTheBubbleControlStopsTheBubbleAndSoDoesClosingTheReader() {
        ShadowSettings.setCanDrawOverlays(true)
        val reader = openReader(story("meo-mun-di-hoc", 3), 0)
        openBubble(reader)
        // Lists the service among the ActivityManager's running services, as a device would after
        // the first tap started it.
        showAsRunning(BubbleReadService::class.java)
        reader.findViewById<View>(R.id.btnReadBubble).performClick()
        assertEquals(BubbleReadService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)

        reader.finish()
        closeActivities()
        // Finishing and destroying the reader must queue a second stop of the same service.
        assertEquals(BubbleReadService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }

    @Test
    fun aBubbleStoppedWhileItPagesItsTextBuildsNoPages() {
        ShadowSettings.setCanDrawOverlays(true)
        // Reading type 1 is the paged layout, so the bubble has to page its text.
        StoryStore.saveSettings(StoryStore.getSettings().apply { type_read = 1 })
        val reader = openReader(story("meo-mun-di-hoc", 3), 0)
        openBubble(reader)
        closeBubbles()
        services.clear()
        // Gives one second of looper time to any paging work still posted after the destroy. The
        // test has no assertion: it passes if that work throws nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    @Test
    fun overlayPermissionIsAskedBeforeTheBubbleStarts() {
        ShadowSettings.setCanDrawOverlays(false)
        val reader = openReader(story("meo-mun-di-hoc", 3), 0)
        reader.findViewById<View>(R.id.btnReadBubble).performClick()
        assertTrue(ShadowDialog.getLatestDialog() is BubbleReadService.Companion.PermissionDialog)
        // When overlays are refused, the click must only show the permission dialog and must queue
        // no service start.
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun pastTheDailyFreeTimeTheBubbleShowsTheLimitAndTheStopBroadcastEndsIt() {
        ShadowSettings.setCanDrawOverlays(true)
        // Records two hours, 2 * 3,600,000 ms, of bubble use under today's dd_MM_yyyy key before
        // the reader opens.
        KeyValueStore.putLong("TIME_BUBBLE_" + today(), 2 * 3600_000L)
        val reader = openReader(story("meo-mun-di-hoc", 3), 0)
        val (service, window) = openBubble(reader)
        assertTrue(window.bubbleText().startsWith("Hôm nay bạn đã sử dụng hết 1 tiếng miễn phí"))

        // The package is set so that only this app receives the broadcast; the extra carries the
        // stop action.
        app.sendBroadcast(Intent("BUBBLE_READ_SERVICE").setPackage(app.packageName)
            .putExtra("BUBBLE_READ_SERVICE_ACTION", "BUBBLE_READ_SERVICE_ACTION_STOP"))
        // isStoppedBySelf is true once the service has called stopSelf on itself.
        waitUntil { shadowOf(service).isStoppedBySelf }
    }
}
