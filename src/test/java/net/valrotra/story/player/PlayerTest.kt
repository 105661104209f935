package net.valrotra.story.player

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView
import app.config.ConfigStore
import app.playback.StoryPrefs
import app.story.store.StoryStore
import com.google.android.exoplayer2.ExoPlayer
import net.valrotra.core.database.KeyValueStore
import net.valrotra.core.view.base.BaseActivity
import net.valrotra.story.R
import net.valrotra.story.model.Story
import net.valrotra.story.view.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import testing.AppTest
import java.io.File
import java.net.URL

/** A plain screen that opens the player, as the story lists and the home banner do. */
class HostActivity : BaseActivity() {
    override fun getContentView(): View = FrameLayout(this)
    override fun initArguments(arguments: Bundle?) {}
    override fun loadData() {}
}

/**
 * The player against the story server stand-in. Here ExoPlayer's audio output takes a chapter's
 * 1.5 s of sound at once, so each chapter plays to its end and the service moves on by itself.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1400dp")
abstract class PlayerTestBase : AppTest() {

    lateinit var service: ServiceController<PlayerService>

    @Before
    fun configAndService() {
        KeyValueStore.putString("KEY_CONFIG_23", URL(server.url() + "/config/config.php").readText())
        ConfigStore.refreshConfig()
        showAsRunning(PlayerService::class.java)
    }

    fun startService() = Robolectric.buildService(PlayerService::class.java).create().also { service = it }

    fun story(link: String = "tam-cam") = Story().apply {
        id = link; this.link = link; comment = link; title = "Truyện $link"; avatar = server.url() + "/files/cover.png"
    }

    fun openPlayer(story: Story?, waitForList: Boolean = true): PlayerActivity {
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        PlayerActivity.start(host, story)
        return Robolectric.buildActivity(PlayerActivity::class.java, nextStarted(host)).setup().get()
            .also { p -> if (waitForList) waitUntil { p.chapters() != null } }
    }

    fun PlayerActivity.chapters() = binding.itemList.adapter as ChapterAdapter?

    fun PlayerActivity.row(i: Int): View = binding.itemList.findViewHolderForAdapterPosition(i)!!.itemView

    /** What the service reported ("AUDIO" broadcasts but the once-a-second UPDATE), as action#index:file. */
    fun events() = shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.mapNotNull { PlaybackState.fromIntent(it) }
        .filter { it.action != "UPDATE" }
        .map { it.action + (it.chapter?.let { c -> "#" + it.chapterIndex + ":" + c.link.substringAfterLast("/") } ?: "") }

    val exo get() = PlayerService::class.java.getDeclaredField("player").apply { isAccessible = true }.get(service.get()) as ExoPlayer

    /** The app's toasts are a styled label. */
    fun toast() = (ShadowToast.getLatestToast()?.view as TextView?)?.text.toString()

    fun dialogButton(id: Int): TextView = ShadowDialog.getLatestDialog().findViewById(id)

    fun drag(bar: SeekBar, progress: Int) = shadowOf(bar).onSeekBarChangeListener.run {
        onStartTrackingTouch(bar)
        bar.progress = progress
        onProgressChanged(bar, progress, true)
        onStopTrackingTouch(bar)
    }
}

class PlayerTest : PlayerTestBase() {

    @Test
    fun playsTheFirstChapterFromTheServerAndNextMovesOn() {
        startService()
        val player = openPlayer(story())
        assertEquals(4, player.chapters()!!.itemCount)
        // The playlist loads chapter 1 from the stand-in and ExoPlayer reaches READY (SUCCESS).
        val first = events()
        assertTrue(first.toString(), first.indexOf("PROGRESS#0:1.wav") in 0 until first.indexOf("SUCCESS"))
        // Listening counts the user on the "Đang nghe" tab (12 others listen in the stand-in's data).
        waitUntil { "\"tam-cam\":\"13\"" in onlineAll() }

        // Another story, with the service started after its screen: Next is the first command it
        // gets, and it loads chapter 2.
        service.destroy()
        val second = openPlayer(story("thach-sanh"))
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents()
        startService()
        second.binding.closeButton.performClick()
        waitUntil { "SUCCESS" in events() }
        assertEquals("NEXT", events().first())
        assertEquals("PROGRESS#1:2.wav", events().first { "#" in it })
    }

    @Test
    fun speedAndPitchReachThePlayerAndTheSleepTimerCountsDown() {
        startService()
        val player = openPlayer(story())
        player.binding.volumePanel.performClick()
        assertEquals(View.VISIBLE, player.binding.backgroundLayout.visibility)
        drag(player.binding.brightnessSeekBar, 15)
        drag(player.binding.seekBar, 120)
        waitUntil { exo.playbackParameters.speed == 1.5f }
        assertEquals(1.2f, exo.playbackParameters.pitch)
        assertEquals("Tốc độ : 1.5x", player.binding.errorText.text.toString())

        // The timer panel: one 5-minute step, then the label counts down each second.
        player.binding.repeatPanel.performClick()
        drag(player.binding.volumeSeekBar, 1)
        val label = player.binding.subtitleLabel
        waitUntil { label.text.startsWith("04:5") }
        val shown = label.text.toString()
        waitUntil { label.text.toString() < shown }
    }

    @Test
    fun downloadsAChapterToFilesAndDeletesIt() {
        startService()
        val story = story()
        val player = openPlayer(story)
        player.binding.headerPanel.performClick()
        player.row(0).findViewById<View>(R.id.imv_download).performClick()
        dialogButton(R.id.btnOK).performClick()
        val chap = story.arrChapter[0]
        waitUntil { chap.isDownload && ShadowDialog.getLatestDialog().isShowing }
        val file = File(chap.link.removePrefix("file://"))
        assertTrue(file.length() > 1000)
        waitUntil { player.row(0).findViewById<TextView>(R.id.tv_progress).text.toString() == "Đã tải xong" }
        assertTrue(StoryStore.isDownloaded(story))
        assertEquals("Vào Kho Truyện", dialogButton(R.id.btnDone).text.toString())
        ShadowDialog.getLatestDialog().dismiss()

        // Delete in the same edit mode: the file goes and the chapter streams again.
        player.row(0).findViewById<View>(R.id.imv_download).performClick()
        dialogButton(R.id.btnOK).performClick()
        waitUntil { !chap.isDownload && !ShadowDialog.getLatestDialog().isShowing }
        assertFalse(file.exists())
        assertTrue(chap.link.startsWith("http"))
    }

    @Test
    fun miniPlayerShowsTheLastPlayedStoryAndOpensThePlayer() {
        StoryPrefs.saveLastPlayed(story().apply { arrChapter = arrayListOf(net.valrotra.story.model.Chap()) })
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val bar = main.findViewById<View>(R.id.layoutMini)
        assertEquals(View.VISIBLE, bar.visibility)
        assertEquals("Truyện tam-cam", main.findViewById<TextView>(R.id.tvTitleMini).text.toString())
        // Not VIP: the play button opens the player instead of playing.
        main.findViewById<View>(R.id.btnPlayPauseMini).performClick()
        assertEquals(PlayerActivity::class.java.name, nextStarted(main).component!!.className)
        assertTrue(events().isEmpty())
    }

    @Test
    fun subscribesFavouritesReportsAndOffersVipFromThePlayer() {
        startService()
        val story = story()
        val player = openPlayer(story)
        player.binding.previousButton.performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.getItem(0))
        waitUntil { "Đã bật thông báo chương mới" in toast() }
        assertTrue(StoryStore.hasNewChapter(story))

        player.binding.bottomPanel.performClick()
        assertTrue(StoryStore.isFavorite(story))

        player.binding.moreIcon.performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        // The config turns the VIP offer on; a user who is not VIP is offered to subscribe.
        assertEquals("Đăng ký", player.binding.queueText.text.toString())
        player.binding.shufflePanel.performClick()
        assertEquals("VipDialog", ShadowDialog.getLatestDialog().javaClass.simpleName)
    }
}
