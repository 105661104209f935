package net.valrotra.story.player

import android.app.ActivityManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.story.store.StoryStore
import net.valrotra.story.R
import net.valrotra.story.model.Chap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import com.google.gson.Gson
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

class PlayerRulesTest : PlayerTestBase() {

    @Test
    fun aDownloadedStoryGetsTheNewChaptersAppendedInOrder() {
        startService()
        // Downloaded whole when it had two chapters; the server now has four.
        val story = story().apply { isDownload = true }
        val stored = arrayListOf(1, 2).mapTo(ArrayList()) { n ->
            Chap().apply { title = "Chương $n"; link = "file:///offline/$n.wav"; isDownload = true }
        }
        File(story.getPathLocalArrChap()).apply { parentFile!!.mkdirs() }.writeText(Gson().toJson(stored))
        StoryStore.addDownload(story)
        val player = openPlayer(story, waitForList = false)
        // The stored list is read 400 ms (on the clock) after the load starts, the server's list after 1 s (real time);
        // the clock is moved on at once so that the stored one comes first, as on a device.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        waitUntil { player.chapters()?.itemCount == 4 }
        val links = story.arrChapter.map { it.link.substringAfterLast("/") }
        assertEquals(listOf("1.wav", "2.wav", "3.wav", "4.wav"), links)
        assertEquals(story.arrChapter[2].link, story.arrChapter[2].linkOnline)
        assertEquals(story.arrChapter[2].title, player.row(2).findViewById<TextView>(R.id.tvTitle).text.toString())
    }

    @Test
    fun threeDownloadsWaitBehindTheRunningOneAndTheQueueDrains() {
        startService()
        val story = story("kiem-khach-phuong-nam")
        val player = openPlayer(story)
        player.binding.headerPanel.performClick()
        for (i in 0 until 5) {
            player.row(i).findViewById<View>(R.id.imv_download).performClick()
            if (i < 4) dialogButton(R.id.btnOK).performClick()
        }
        assertTrue(toast().endsWith("Tối đa 3 chờ tải"))
        assertEquals("chờ tải", player.row(3).findViewById<TextView>(R.id.tv_progress).text.toString())
        waitUntil(30_000) { story.arrChapter.count { it.isDownload } == 4 }
        assertEquals(false, story.arrChapter[4].isDownload)
        // Once the queue is empty the done dialog leads to the library.
        waitUntil { ShadowDialog.getLatestDialog().isShowing }
        dialogButton(R.id.btnDone).performClick()
        assertTrue(player.isFinishing)
    }

    @Test
    fun aServiceStartedInTheForegroundForAPauseEntersTheForegroundAtOnce() {
        // The served config asks for foreground starts; the service is not running yet.
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(ActivityManager::class.java)).setServices(listOf())
        PlayerService.sendPause(app)
        service = Robolectric.buildService(PlayerService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        assertEquals(6666, shadowOf(service.get()).lastForegroundNotificationId)
        assertTrue(shadowOf(service.get()).isForegroundStopped)
    }

    @Test
    fun aStoryTheServerDoesNotKnowShowsNoConnection() {
        startService()
        val player = openPlayer(story("khong-co"), waitForList = false)
        waitUntil { player.binding.networkView.findViewById<View>(R.id.itemContent).visibility == View.VISIBLE }
        assertEquals(0, player.chapters()?.itemCount ?: 0)
    }
}
