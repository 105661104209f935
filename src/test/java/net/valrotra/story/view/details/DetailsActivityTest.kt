package net.valrotra.story.view.details

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import app.config.ConfigStore
import app.story.store.StoryStore
import com.google.gson.Gson
import com.google.gson.JsonParser
import net.valrotra.core.database.KeyValueStore
import net.valrotra.story.R
import net.valrotra.story.config.Const
import net.valrotra.story.database.room.RoomDatabase
import net.valrotra.story.model.Chap
import net.valrotra.story.model.Story
import net.valrotra.story.view.read.ReadActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import testing.AppTest
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class DetailsActivityTest : AppTest() {

    /**
     * Raw JSON text, so tests can rewrite endpoint paths with String.replace before storing it.
     */
    private fun configJson() = URL(server.url() + "/config/config.php").readText()

    @Before
    fun storeConfig() {
        // The config is stored first and then reloaded, so the store's copy is what the app reads.
        KeyValueStore.putString("KEY_CONFIG_23", configJson())
        ConfigStore.refreshConfig()
    }

    /** A story as the server's lists give it. */
    private fun story(link: String): Story {
        val list = JsonParser.parseString(URL(server.url() + "/api/story?id=$link").readText())
        // Takes the first element of arrStory, so the id query must return the wanted story first.
        return Gson().fromJson(list.asJsonObject["arrStory"].asJsonArray[0], Story::class.java)
    }

    private fun open(story: Story, local: Boolean = false): DetailsActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), DetailsActivity::class.java)
            .putExtra("KEY_STORY", Gson().toJson(story))
        // With this flag the screen runs in its local mode, reading downloaded files.
        if (local) intent.putExtra("KEY_BUNDLE_LOCAL", true)
        return Robolectric.buildActivity(DetailsActivity::class.java, intent).setup().get()
    }

    /**
     * Zero while the list has no adapter yet.
     */
    private fun DetailsActivity.chapterCount() = binding.listView.adapter?.itemCount ?: 0

    private fun DetailsActivity.loaded(count: Int): DetailsActivity {
        // Waits for both the expected count and the visible footer, so a test starts only once
        // both hold.
        waitUntil { chapterCount() == count && binding.footerLayout.visibility == View.VISIBLE }
        return this
    }

    /**
     * Reads from the latest dialog; it fails if no dialog has been shown.
     */
    private fun dialogText(id: Int) = ShadowDialog.getLatestDialog().findViewById<TextView>(id)

    @Test
    fun showsTheServersStoryWithItsChapters() {
        val details = open(story("tam-cam")).loaded(4)
        with(details.binding) {
            assertEquals("Tấm Cám", titleText.text.toString())
            assertTrue(subtitleText.text.contains("Full bộ: 4 chương"))
            // Rating, then the count of ratings.
            assertEquals("4.6☆ - 412 lượt", authorText.text.toString())
            assertEquals("Hot", labelView.text.toString())
            assertEquals(Color.parseColor("#E53935"), labelView.bgColor)
            // "full hot": the FULL and HOT badges, not NEW.
            assertEquals(View.VISIBLE, statusText.visibility)
            assertEquals(View.VISIBLE, priceText.visibility)
            assertEquals(View.GONE, dateText.visibility)
            assertEquals("Bắt đầu đọc truyện", contentText.text.toString())
            assertTrue(webView.url.orEmpty().contains("href=tam-cam"))
        }
        val row = details.binding.listView.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Chương 1: Giỏ tép", row.findViewById<TextView>(R.id.tvTitle).text.toString())
    }

    @Test
    fun chapterClickOpensTheReaderAndMarksTheChapter() {
        val story = story("bi-mat-pho-co")
        val details = open(story).loaded(4)
        // Adapter position 2 is the third chapter.
        val holder = details.binding.listView.findViewHolderForAdapterPosition(2)!!
        holder.itemView.performClick()
        val read = nextStarted(details)
        assertEquals(ReadActivity::class.java.name, read.component!!.className)
        assertEquals(2, read.getIntExtra(Const.KEY_POSITION, -1))
        // Chapter links count from 1 while positions count from 0, so position 2 stores ".../3".
        assertEquals("bi-mat-pho-co/3", StoryStore.getLastPlayedChapLink(story))
        // The clicked row gets the last-read marker at once.
        assertEquals(View.VISIBLE, holder.itemView.findViewById<View>(R.id.vLastRead).visibility)
    }

    @Test
    fun readNowContinuesFromTheLastChapterRead() {
        val story = story("ngoi-lang-ben-song")
        // Chapter 2 saved as last read gives position 1 below.
        StoryStore.saveLastPlayedChap(story, Chap().apply { link = "ngoi-lang-ben-song/2" })
        val details = open(story).loaded(4)
        assertTrue(details.binding.contentText.text.startsWith("Đọc tiếp Chương 2"))
        details.binding.contentText.performClick()
        val read = nextStarted(details)
        // The pager moves to the chapter being continued.
        assertEquals(1, details.binding.viewPager.currentItem)
        assertEquals(1, read.getIntExtra(Const.KEY_POSITION, -1))
    }

    @Test
    fun favouriteTogglesTheLibraryEntry() {
        val details = open(story("thach-sanh")).loaded(4)
        details.binding.favoriteIcon.performClick()
        assertTrue(StoryStore.getFavorites().any { it.link == "thach-sanh" })
        details.binding.favoriteIcon.performClick()
        assertFalse(StoryStore.getFavorites().any { it.link == "thach-sanh" })
    }

    @Test
    fun reportOpensTheFanPage() {
        val details = open(story("tam-cam")).loaded(4)
        details.binding.shareIcon.performClick()
        dialogText(R.id.btnOK).performClick()
        // Reads the next two started intents; the fan page must be one of them.
        val opened = listOf(nextStarted(details).dataString, nextStarted(details).dataString)
        assertTrue(opened.contains(ConfigStore.config!!.support.fanPage))
    }

    @Test
    fun downloadAllStoresEveryChapterThenGoesToTheLibrary() {
        val story = story("meo-mun-di-hoc")
        val details = open(story).loaded(3)
        // logoImage starts download-all, and btnOK confirms it.
        details.binding.logoImage.performClick()
        dialogText(R.id.btnOK).performClick()
        waitUntil { dialogText(R.id.btnDone).visibility == View.VISIBLE }
        val dao = RoomDatabase.getInstance().chapDao()
        // Every chapter row is stored in Room under this story's id.
        for (n in 1..3) assertEquals("meo-mun-di-hoc", dao.getById("meo-mun-di-hoc/$n")!!.story_id)
        assertTrue(File(story.pathLocalArrChap).length() > 0)
        assertTrue(File(story.pathLocalImage).length() > 0)
        assertTrue(StoryStore.getDownloads().any { it.link == "meo-mun-di-hoc" && it.isDownload })
        dialogText(R.id.btnDone).performClick()
        // The done button leaves this screen for the library.
        assertTrue(details.isFinishing)
    }

    @Test
    fun failedDownloadKeepsNothingAndCanBeRetried() {
        val config = configJson()
        // Only the download endpoint is broken; the chapter list still loads.
        KeyValueStore.putString("KEY_CONFIG_23", config.replace("/api/download", "/api/missing"))
        val details = open(story("son-tinh-thuy-tinh")).loaded(3)
        details.binding.logoImage.performClick()
        dialogText(R.id.btnOK).performClick()
        // A failed download turns the confirm button into "Tải Lại".
        waitUntil { dialogText(R.id.btnOK).text == "Tải Lại" }
        assertTrue(dialogText(R.id.labelText).text.contains("lỗi"))
        // A failed download adds no library entry.
        assertFalse(StoryStore.getDownloads().any { it.link == "son-tinh-thuy-tinh" })
        // The original config is put back before the retry.
        KeyValueStore.putString("KEY_CONFIG_23", config)
        dialogText(R.id.btnOK).performClick()
        waitUntil { dialogText(R.id.btnDone).visibility == View.VISIBLE }
        assertTrue(StoryStore.getDownloads().any { it.link == "son-tinh-thuy-tinh" })
        // Downloading it again fails on the first page: the chapters kept offline stay.
        dialogText(R.id.btnOK).performClick()
        KeyValueStore.putString("KEY_CONFIG_23", config.replace("/api/download", "/api/missing"))
        details.binding.logoImage.performClick()
        dialogText(R.id.btnOK).performClick()
        waitUntil { dialogText(R.id.btnOK).text == "Tải Lại" }
        // The second failure leaves the chapters from the first download in Room.
        assertEquals("son-tinh-thuy-tinh", RoomDatabase.getInstance().chapDao().getById("son-tinh-thuy-tinh/1")?.story_id)
    }

    @Test
    fun localDetailsReadTheDownloadedFiles() {
        // No chapter list from the server: what shows comes from the downloaded file.
        KeyValueStore.putString("KEY_CONFIG_23", configJson().replace("/api/arrChap", "/api/missing"))
        val story = story("the-lighthouse-keeper")
        val saved = arrayListOf(Chap().apply { title = "Chương đã tải"; link = "the-lighthouse-keeper/1" })
        File(story.pathLocalArrChap).apply { parentFile!!.mkdirs() }.writeText(Gson().toJson(saved))
        val details = open(story, local = true).loaded(1)
        val row = details.binding.listView.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Chương đã tải", row.findViewById<TextView>(R.id.tvTitle).text.toString())
        // Local mode hides favourite, download and share.
        assertEquals(View.GONE, details.binding.favoriteIcon.visibility)
        assertEquals(View.GONE, details.binding.logoImage.visibility)
        assertEquals(View.GONE, details.binding.shareIcon.visibility)
    }

    @Test
    fun localDetailsOfferTheServersNewChapters() {
        val story = story("the-lighthouse-keeper")
        // One chapter is passed in; the server's list has three.
        story.arrChapter = arrayListOf(Chap().apply { title = "Chương 1"; link = "the-lighthouse-keeper/1" })
        val details = open(story, local = true)
        // The server's list has 3 chapters, 2 more than the downloaded one.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(dialogText(R.id.labelText).text.contains("có 2 chương mới"))
        // The list shows the server's three chapters.
        assertEquals(3, details.chapterCount())
    }
}
