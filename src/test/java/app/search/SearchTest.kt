/*
 * Robolectric tests of the search tab in keyword mode and option mode. openSearch starts the app
 * through the splash, switches the main pager to page 3 and waits for a SearchFragment whose view
 * exists. Suggestions are read from the edit text's popup view, and results from the last
 * StoryListFragment that the search adds as a child. Looper time moves only through idle, while
 * waitUntil polls for asynchronous answers from the test server.
 */
package app.search

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import net.valrotra.core.view.splash.StartActivity
import net.valrotra.core.widget.text.MyEditText
import net.valrotra.story.R
import net.valrotra.story.model.Story
import net.valrotra.story.view.main.MainActivity
import net.valrotra.story.view.story.StoryListFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testing.AppTest
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SearchTest : AppTest() {

    /**
     * Set only by openSearch, so a test that reads main must call openSearch first.
     */
    private lateinit var main: MainActivity

    /** The app starts as it does (the splash keeps the config), and the search tab is shown. */
    private fun openSearch(): SearchFragment {
        val splash = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        main = Robolectric.buildActivity(MainActivity::class.java, nextStarted(splash)).setup().get()
        main.findViewById<ViewPager>(R.id.mainPager).currentItem = 3
        var search: SearchFragment? = null
        // Takes the first SearchFragment that already has a view; until then, the wait continues.
        waitUntil { search = main.supportFragmentManager.fragments.filterIsInstance<SearchFragment>().firstOrNull { it.view != null }; search != null }
        return search!!
    }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> listOf()
    }

    /** The text of the last toast (the app's toasts are a styled label). */
    private fun toast(): String = (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString() ?: ""

    private fun MyEditText.suggestions(): List<String> {
        // Waits until the popup is showing before reading its rows.
        waitUntil { popupSuggest?.isShowing == true }
        return texts(vRoot!!)
    }

    private fun SearchFragment.result(): StoryListFragment? =
        childFragmentManager.fragments.filterIsInstance<StoryListFragment>().lastOrNull()

    private fun SearchFragment.resultTitles(): List<String> =
        result()?.takeIf { it.view != null }?.adapter?.items?.filterIsInstance<Story>()?.map { it.title } ?: listOf()

    /** Shows the option mode by a tap on its segment, once its spinners have taken their first choice. */
    private fun SearchFragment.optionMode() {
        // Child 1 of the segment tabs is the option mode.
        binding.segmentTabs.getChildAt(1).performClick()
        idle(500)
    }

    @Test
    fun keywordSuggestsThenListsTheChosenStory() {
        val search = openSearch()
        val title = search.binding.titleInput
        title.setText("kiếm")
        assertEquals(listOf("Kiếm Khách Phương Nam"), title.suggestions())
        // Choosing the first suggestion both fills the title box and runs the search.
        title.vRoot!!.getChildAt(0).performClick()
        waitUntil { search.resultTitles().isNotEmpty() }
        assertEquals(listOf("Kiếm Khách Phương Nam"), search.resultTitles())
        assertEquals("Kiếm Khách Phương Nam", title.text.toString())
    }

    @Test
    fun optionSearchListsTheStoriesOfThatStatusAndCategory() {
        val search = openSearch()
        search.optionMode()
        assertEquals(View.GONE, search.binding.titleInput.visibility)
        // Index 1 on each spinner gives the status and category that the caption below names.
        search.binding.secondSpinner.setSelection(1)
        search.binding.thirdSpinner.setSelection(1)
        waitUntil { search.binding.captionText.text.toString() == "Tìm truyện \"Hoàn thành\" thể loại \"Cổ tích\"" }
        // secondText starts the search in either mode.
        search.binding.secondText.performClick()
        waitUntil { search.resultTitles().isNotEmpty() }
        assertEquals(listOf("Tấm Cám", "Thạch Sanh"), search.resultTitles())
    }

    @Test
    fun anEmptyQueryIsRefusedInEitherMode() {
        val search = openSearch()
        search.binding.secondText.performClick()
        // endsWith allows for text before the message in the toast.
        waitUntil { toast().endsWith("Chưa nhập nội dung tìm kiếm") }
        search.optionMode()
        search.binding.secondText.performClick()
        waitUntil { toast().endsWith("Chưa nhập tùy chọn tìm kiếm") }
        idle(2_000)
        // After 2 simulated seconds, no result list has been added for either refused query.
        assertNull(search.result())
    }

    @Test
    fun suggestionsNeedThreeLettersAndNameEachAuthorOnce() {
        val search = openSearch()
        val author = search.binding.authorInput
        author.setText("gi")
        // With two letters, no popup shows even after a second.
        idle(1_000)
        assertTrue(author.popupSuggest?.isShowing != true)
        author.setText("gia")
        // Three letters bring the popup, and an author appears in it once.
        assertEquals(listOf("Dân gian"), author.suggestions())
        author.setText("xyz")
        // With no match, the popup holds a single "not found" row naming the query.
        waitUntil { texts(author.vRoot!!) == listOf("Không tìm thấy \"xyz\"") }
    }

    @Test
    fun resultsScrolledDownHideTheFilterAndTheMoreButtonBringsItBack() {
        val search = openSearch()
        val panel = search.binding.contentLayout
        // A one-letter title is accepted here, unlike the three letters that suggestions need.
        search.binding.titleInput.setText("a")
        search.binding.secondText.performClick()
        waitUntil { search.resultTitles().isNotEmpty() }
        // When results arrive, the filter panel hides and the more button's caption appears on
        // screen.
        waitUntil { panel.visibility == View.GONE }
        assertTrue(texts(main.window.decorView).contains("Hiện thị tùy chọn tìm kiếm"))
        val more = search.requireView().findViewById<View>(R.id.btnMore)
        more.performClick()
        waitUntil { panel.visibility == View.VISIBLE }
        idle(2_000)
        // A 400-pixel scroll of the result list hides the panel again.
        search.result()!!.binding.recyclerList.scrollBy(0, 400)
        waitUntil { panel.visibility == View.GONE }
    }
}
