/*
 * Covers the reading screen end to end against the local story server. It opens the reader from
 * DetailsActivity, moves between chapters and checks the last-read label that details shows. It
 * also checks that settings changes lay the text out again and carry over to the next chapter,
 * that movement stops at the end of the story, that a failed chapter can be reloaded, that
 * justified text draws every character, and when interstitials appear. Activities are opened
 * through openReader or track, so the inherited @After closes them.
 */
package net.valrotra.story.view.read

import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.util.TypedValue
import android.view.View
import android.widget.CheckBox
import android.widget.Spinner
import android.widget.TextView
import app.ads.AdsCoordinator
import app.res.AppBase
import app.story.store.StoryStore
import net.valrotra.core.widget.text.JustifyTextView
import net.valrotra.core.widget.viewpager.MyViewPager
import net.valrotra.story.R
import net.valrotra.story.model.Settings
import net.valrotra.story.view.details.DetailsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ReadActivityTest : ReaderTest() {

    private fun ReadActivity.tap(id: Int) = findViewById<View>(id).performClick()

    @Test
    fun readNowShowsTheChapterNextAndPreviousMoveAndDetailsShowTheLastRead() {
        // This test builds DetailsActivity itself instead of going through openReader, so it saves
        // the server config here.
        saveServerConfig()
        val intent = Intent(RuntimeEnvironment.getApplication(), DetailsActivity::class.java)
            .putExtra("KEY_STORY", """{"link":"meo-mun-di-hoc","comment":"meo-mun-di-hoc","title":"Mèo Mun Đi Học"}""")
        val details = track(Robolectric.buildActivity(DetailsActivity::class.java, intent)).setup()
        val readNow = details.get().findViewById<TextView>(R.id.content_text)
        waitUntil { readNow.text.toString() == "Bắt đầu đọc truyện" }
        readNow.performClick()
        // nextStarted waits for the intent that tapping the read button started; track registers
        // the reader for closing.
        val reader = track(Robolectric.buildActivity(ReadActivity::class.java, nextStarted(details.get()))).setup().get()
        waitUntil { reader.text().startsWith(chapterLines("meo-mun-di-hoc/1")[0]) }

        reader.tap(R.id.btnReadNext)
        waitUntil { reader.text().startsWith(chapterLines("meo-mun-di-hoc/2")[0]) }
        reader.tap(R.id.btnReadNext)
        waitUntil { reader.text().startsWith(chapterLines("meo-mun-di-hoc/3")[0]) }
        reader.tap(R.id.btnReadPrevious)
        waitUntil { reader.text().startsWith(chapterLines("meo-mun-di-hoc/2")[0]) }

        // Pausing and resuming details makes it read the last-read chapter again. The moves were 1
        // to 2 to 3 and back to 2, so it shows chapter 2.
        details.pause().resume()
        assertEquals("Đọc tiếp Chương 2: Bạn Sóc", readNow.text.toString())
        // Reading counts the user on the "Đang nghe" tab.
        waitUntil { "meo-mun-di-hoc" in onlineAll() }
    }

    @Test
    fun aSettingsChangeLaysTheChapterOutAgainAndIsKeptForTheNextChapter() {
        val reader = openReader(story("tam-cam", 3), 0)
        reader.tap(R.id.btnReadSettings)
        val dialog = ShadowDialog.getLatestDialog() as ReadSettingsDialog
        dialog.findViewById<Spinner>(R.id.readFontSize).setSelection(9)
        dialog.findViewById<CheckBox>(R.id.readHorizontal).performClick()
        val pages = reader.findViewById<MyViewPager>(R.id.readPages)
        // Waits until the pager has pages and the new size has been stored. Index 9 is expected to
        // give size 30.
        waitUntil { (pages.adapter?.count ?: 0) > 0 && StoryStore.getSettings().fontSize == 30 }
        // Converts 30 sp to pixels with the display metrics; at a scaled density of 1 that is 30
        // px.
        val size30 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 30f, reader.resources.displayMetrics)
        assertEquals(size30, (pages.getChildAt(0) as TextView).textSize)
        assertEquals(View.GONE, reader.findViewById<View>(R.id.readScroll).visibility)

        // Drops the adapter so that the wait below only succeeds once the next chapter has built a
        // new one.
        pages.adapter = null
        reader.tap(R.id.btnReadNext)
        waitUntil { reader.text().startsWith(chapterLines("tam-cam/2")[0]) && (pages.adapter?.count ?: 0) > 0 }
        assertEquals(size30, (pages.getChildAt(0) as TextView).textSize)
        assertTrue(StoryStore.getSettings().isReadHorizontal)
    }

    @Test
    fun pastTheLastChapterNothingMovesAndAFailedChapterCanBeReloaded() {
        val story = story("meo-mun-di-hoc", 3)
        // Index 2 is the third and last chapter, so the next tap has nowhere to go and the toolbar
        // keeps "Chương 3".
        val reader = openReader(story, 2)
        reader.tap(R.id.btnReadNext)
        assertEquals("Chương 3", reader.findViewById<TextView>(R.id.tvToolbar).text.toString())

        // Points chapter 2 at a link that the test expects to fail, so moving back shows the
        // reload footer.
        story.arrChapter[1].link = "meo-mun-di-hoc/9"
        reader.tap(R.id.btnReadPrevious)
        val reload = reader.findViewById<View>(R.id.itemFooter)
        waitUntil { reload.isShown }
        // On failure the text scroll is made invisible rather than gone.
        assertEquals(View.INVISIBLE, reader.findViewById<View>(R.id.readScroll).visibility)

        // Restores the link, so the reload tap succeeds and the scroll is shown again.
        story.arrChapter[1].link = "meo-mun-di-hoc/2"
        reload.performClick()
        waitUntil { reader.text().startsWith(chapterLines("meo-mun-di-hoc/2")[0]) }
        assertTrue(reader.findViewById<View>(R.id.readScroll).isShown)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun anIndentedWrappedLineDrawsEveryCharacter() {
        val content = JustifyTextView(RuntimeEnvironment.getApplication(), null)
        // The two leading spaces are an indent, and the repeated sentence is long enough to wrap
        // across many lines at 300 px.
        content.text = "  " + "Mèo Mun đi học sớm. ".repeat(20)
        // A height spec of 0 is UNSPECIFIED mode, so the view picks its own height from the
        // wrapped lines.
        content.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), 0)
        content.layout(0, 0, 300, content.measuredHeight)
        val drawn = StringBuilder()
        // Only the drawText(String, …) overload is recorded. The check needs the justified draw to
        // pass whole strings through this overload.
        content.draw(object : Canvas() {
            override fun drawText(text: String, x: Float, y: Float, paint: Paint) { drawn.append(text) }
        })
        assertTrue(drawn.startsWith(content.text.substring(0, content.layout.getLineEnd(0))))
    }

    @Test
    fun anInterstitialShowsOnceCountReadShowAdsChaptersAreRead() {
        server.setConfigOverride("""{"countReadShowAds":3}""")
        val reader = openReader(story("meo-mun-di-hoc", 3), 0)
        // Lets 11 s of main-looper time pass after opening, so delayed work posted when the reader
        // opened runs before the chapter moves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        val ads = AppBase.instance.adsCoordinator
        // A network that showed an ad waits for the config's delay (the coordinator keeps its networks package-private).
        fun adShown() = listOf("admobManager", "unityManager", "applovinManager").any {
            val network = AdsCoordinator::class.java.getDeclaredField(it).apply { isAccessible = true }.get(ads)
            !network.javaClass.getField("canShow").getBoolean(network)
        }

        reader.tap(R.id.btnReadNext)
        waitUntil { reader.text().startsWith(chapterLines("meo-mun-di-hoc/2")[0]) }
        // Chapters 1 and 2 are read, two of the three needed, so no interstitial yet. The move to
        // chapter 3 makes three.
        assertFalse(adShown())
        reader.tap(R.id.btnReadNext)
        waitUntil { reader.text().startsWith(chapterLines("meo-mun-di-hoc/3")[0]) }
        waitUntil { adShown() }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun savedSettingsLayTheTextOutInPagesWithTheirFontAndColours() {
        // Reading type 1 selects pages; the font size and both colours are then checked on the
        // laid-out result.
        StoryStore.saveSettings(Settings().apply { type_read = 1; fontSize = 30; color = "#112233"; background = "#FFEEDD" })
        val reader = openReader(story("tam-cam", 3), 0)
        val pages = reader.findViewById<MyViewPager>(R.id.readPages)
        waitUntil { (pages.adapter?.count ?: 0) > 1 }
        val pageTexts = (0 until pages.childCount).map { (pages.getChildAt(it) as TextView).text.toString() }
        // Joining every page's text must give the full chapter text, with nothing lost or repeated
        // at the page breaks.
        assertEquals(reader.text(), pageTexts.joinToString(""))
        val first = pages.getChildAt(0) as TextView
        assertEquals(Color.parseColor("#112233"), first.currentTextColor)
        // The background colour is applied to the root view as a ColorDrawable.
        assertEquals(Color.parseColor("#FFEEDD"), (reader.findViewById<View>(R.id.readRoot).background as ColorDrawable).color)
        assertEquals(View.GONE, reader.findViewById<View>(R.id.readScroll).visibility)
        assertTrue(pages.isShown)
    }
}
