/*
 * Exercises the story lists end to end under Robolectric. It covers the main screen's pager with
 * its tabbed StoryFragment, group, category and history lists opened in StoryActivity, the
 * library's favourites and downloads pages, StoryStore's history rules, and StoryRepository's
 * paging guard. Before each test the served config is fetched over HTTP and saved to ConfigStore.
 * breakApi and mendApi change the served config and save it again, so one endpoint fails and then
 * recovers. Helpers walk the view tree to find pagers, lists and rows. Most checks poll with
 * waitUntil, because lists fill only after their requests answer.
 */
package app.story

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.config.ConfigStore
import app.home.HomeFragment
import app.paging.LoadMore
import net.valrotra.story.R
import app.story.list.StoryAdapter
import app.story.store.StoryStore
import app.story.sync.StoryRepository
import callback.EventCallback
import com.google.gson.Gson
import net.valrotra.story.config.TabHot
import net.valrotra.story.database.api.response.ArrStoryResponse
import net.valrotra.story.model.Story
import net.valrotra.story.model.TitleStory
import net.valrotra.story.view.details.DetailsActivity
import net.valrotra.story.view.main.MainActivity
import net.valrotra.story.view.story.StoryActivity
import net.valrotra.story.view.story.StoryListFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import story.StoryFragment
import story.category.CategoryFragment
import testing.AppTest
import java.net.URL
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ListsTest : AppTest() {

    /**
     * Runs before every test, so each list finds a kept config, as it would after the splash.
     */
    @Before
    fun keepServedConfig() = keepConfig()

    /** As the splash does: the served config is kept for the lists to read. */
    private fun keepConfig() =
        ConfigStore.saveConfig(Gson().fromJson(URL(server.url() + "/config/config.php").readText(), Any::class.java))

    /**
     * Fetches one story by its link from /api/story and returns the first entry; it throws if the
     * server answers with an empty arrStory.
     */
    private fun story(link: String): Story =
        Gson().fromJson(URL(server.url() + "/api/story?id=$link").readText(), ArrStoryResponse::class.java).arrStory[0]

    /**
     * setup() brings MainActivity to resumed, so its pager and first pages are built.
     */
    private fun main(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * The intent's extras decide which list StoryActivity shows: a group, history, or a category's
     * list.
     */
    private fun open(intent: Intent): StoryActivity =
        Robolectric.buildActivity(StoryActivity::class.java, intent).setup().get()

    /**
     * Returns the view and all its descendants depth-first, parent before children; a view that is
     * not a ViewGroup yields only itself.
     */
    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: listOf())

    /**
     * Takes the first ViewPager in the window; first() throws if none exists.
     */
    private fun MainActivity.pager(): ViewPager = views(window.decorView).filterIsInstance<ViewPager>().first()

    /** Shows the main screen's page whose fragment matches, and returns that fragment. */
    private inline fun <reified T : Fragment> MainActivity.page(crossinline match: (T) -> Boolean = { true }): T {
        // The pager's current item is changed page by page, and a fragment is accepted only once
        // it is the visible one, so the returned fragment's page is showing.
        val pager = pager()
        for (i in 0 until pager.adapter!!.count) {
            pager.currentItem = i
            // An always-true wait still runs the looper once, so the newly selected page's
            // fragment is attached before the fragments are searched.
            waitUntil { true }
            // The return inside let leaves page() itself, which is possible because page is
            // inline.
            supportFragmentManager.fragments.filterIsInstance<T>().firstOrNull { it.userVisibleHint && match(it) }?.let { return it }
        }
        // Reached when no page holds a visible fragment of type T that matches, for example a
        // library filter on an argument no page has.
        throw AssertionError("no such page")
    }

    /**
     * A StoryActivity can hold more than one StoryListFragment; the last one added is the one
     * being checked.
     */
    private fun StoryActivity.list(): StoryListFragment = supportFragmentManager.fragments.filterIsInstance<StoryListFragment>().last()

    /**
     * Returns an empty list while the view is gone or the adapter is not yet set, so waits on
     * titles() poll instead of throwing; only Story items count, so header and load-more rows are
     * skipped.
     */
    private fun StoryListFragment.titles(): List<String> =
        if (view == null || binding.recyclerList.adapter == null) listOf() else adapter.items.filterIsInstance<Story>().map { it.title }

    /** The text that the load-more row shows, once it shows one. */
    private fun StoryListFragment.rowText(id: Int): String? {
        val list = binding.recyclerList
        // Scrolling first makes the recycler bind the last row, which is the load-more row;
        // without a bound holder there is nothing to read.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        val row = list.findViewHolderForAdapterPosition(list.adapter!!.itemCount - 1)?.itemView ?: return null
        // Returns null unless the TextView is visible, so a wait for a given text keeps polling
        // while the row still shows something else.
        return row.findViewById<TextView>(id)?.takeIf { it.visibility == View.VISIBLE }?.text?.toString()
    }

    private fun StoryListFragment.cover(position: Int): View {
        // The row's holder exists only once it is laid out, so this waits before reading the
        // cover.
        waitUntil { binding.recyclerList.findViewHolderForAdapterPosition(position) != null }
        return binding.recyclerList.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(R.id.vAvatar)
    }

    /**
     * Points one named API entry at the server's missing endpoint through the {base} placeholder.
     * The config is saved again because the lists read the kept config, not the server.
     */
    private fun breakApi(name: String) {
        server.setConfigOverride("""{"api":{"$name":"{base}/api/missing"}}""")
        keepConfig()
    }

    /**
     * Undoes breakApi: the server's override is cleared and the clean config is kept again.
     */
    private fun mendApi() {
        server.resetConfig()
        keepConfig()
    }

    @Test
    fun hotTabListsStoriesAndPagesToTheEnd() {
        val main = main()
        val tabs = main.page<StoryFragment>()
        val strip = tabs.binding.smartTabs
        // The strip must hold these four tabs, in this order.
        assertEquals(listOf("Hot", "Mới", "Full", "Đang nghe"), (0 until strip.tabCount).map { strip.getTabAt(it)!!.text.toString() })
        // The tab strip's visible child list is the selected Hot tab.
        val hot = tabs.childFragmentManager.fragments.filterIsInstance<StoryListFragment>().first { it.userVisibleHint }
        // The first page of the hot list holds eight stories.
        waitUntil { hot.titles().size == 8 }
        assertEquals("Kiếm Khách Phương Nam", hot.titles()[0])
        // Scrolling to the end brings the end-of-list message; the list still has eight titles, so
        // the next request added no row.
        waitUntil { hot.rowText(R.id.message) == "---> Hết <---" }
        assertEquals(8, hot.titles().size)
        // Selecting the second tab must load its own list, separate from Hot.
        strip.getTabAt(1)!!.select()
        val fresh = tabs.childFragmentManager.fragments.filterIsInstance<StoryListFragment>().first { it.userVisibleHint }
        waitUntil { fresh.titles().isNotEmpty() }
        tabs.binding.smartTabs.getTabAt(0)!!.select()
        // Paging the main screen away and back builds the tabs' views again: each lists from its first page.
        main.pager().setCurrentItem(3, false)
        // Page 3 is far enough from the stories page for the pager to drop the tab fragments'
        // views.
        waitUntil { hot.view == null }
        main.pager().setCurrentItem(1, false)
        // Hot fills again from its first page in its rebuilt view.
        waitUntil { hot.titles().size == 8 }
        tabs.binding.smartTabs.getTabAt(1)!!.select()
        waitUntil { fresh.titles().isNotEmpty() }
    }

    @Test
    fun failedPagesOfferRetryAndAnEmptyListSaysSo() {
        // Finds the Hot tab's list, as the first visible StoryListFragment in the tabs page.
        val hot = main().page<StoryFragment>().childFragmentManager.fragments.filterIsInstance<StoryListFragment>().first { it.userVisibleHint }
        waitUntil { hot.titles().size == 8 }
        // From here on, Hot's next-page requests go through the broken news entry and fail.
        breakApi("news")
        // A failed next page turns the load-more row into a retry button.
        waitUntil { hot.rowText(R.id.status) == "Thử lại" }
        mendApi()
        // The row's status view is the retry button; clicking it after mendApi loads the next
        // page, which leads to the end message.
        hot.binding.recyclerList.findViewHolderForAdapterPosition(hot.adapter.itemCount - 1)!!.itemView.findViewById<View>(R.id.status).performClick()
        waitUntil { hot.rowText(R.id.message) == "---> Hết <---" }

        // A first page that fails shows the error screen, whose reload loads it; a group with no
        // story says so.
        breakApi("homeMore")
        // A group list is opened by a TitleStory JSON extra; its first page goes through the
        // now-broken homeMore entry.
        val group = open(Intent().putExtra("KEY_BUNDLE_TITLE_STORY", """{"id":"hot","title":"Truyện Hot"}"""))
        // The error screen lives in vNetwork, and its footer is the reload control.
        val error = group.findViewById<View>(R.id.vNetwork).findViewById<View>(R.id.itemFooter)
        waitUntil { error.isShown }
        mendApi()
        error.performClick()
        // After mendApi, the reload fills the group list with its eight stories.
        waitUntil { group.list().titles().size == 8 }
        // The server holds no story for the id none, so the list shows the empty message in
        // vNetwork rather than rows.
        val empty = open(Intent().putExtra("KEY_BUNDLE_TITLE_STORY", """{"id":"none","title":"Trống"}"""))
        val message = empty.findViewById<View>(R.id.vNetwork).findViewById<TextView>(R.id.message)
        waitUntil { message.isShown && message.text.toString() == "Không có truyện nào" }
    }

    @Test
    fun onlineTabReloadsEveryDelayAndOnPull() {
        val main = main()
        val tabs = main.page<StoryFragment>()
        tabs.binding.smartTabs.getTabAt(3)!!.select()
        // The online tab is found by its KEY_BUNDLE_TAB argument, which contains online.
        val online = tabs.childFragmentManager.fragments.filterIsInstance<StoryListFragment>().first { it.arguments!!.getString("KEY_BUNDLE_TAB")!!.contains("online") }
        // Six stories are being listened to before the test adds one.
        waitUntil { online.titles().size == 6 }
        // Someone starts listening to a story that nobody listened to: the next reload adds it.
        URL(server.url() + "/api/online?id=meo-mun-di-hoc&uuid=listener").readText()
        // No pull is made here; only the timed reload can bring the seventh title.
        waitUntil { online.titles().size == 7 }
        assertEquals("Mèo Mun Đi Học", online.titles().last())
        // The pull comes halfway to the next reload.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        // A pull clears the adapter at once, before the reload answers.
        online.onRefresh()
        assertEquals(0, online.adapter.itemCount)
        waitUntil { online.titles().size == 7 }
        // Pulled while a reload was pending: still one reload each 10 s, not two.
        val pulled = server.hits("/api/news")
        // Thirty seconds of looper time go in one-second steps, with short sleeps so each request
        // can answer. At one reload every 10 s this allows at most three more hits; a pull that
        // added its own repeating chain would make about six.
        repeat(30) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); Thread.sleep(20) }
        assertTrue(server.hits("/api/news") - pulled <= 3)
        // Paging the main screen away lets the tab's views go, and its reloads stop with them.
        main.pager().setCurrentItem(3, false)
        waitUntil { online.view == null }
        // A new listener is added while the tab has no view, so a running reload would add an
        // eighth story.
        URL(server.url() + "/api/online?id=son-tinh-thuy-tinh&uuid=listener").readText()
        repeat(30) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); Thread.sleep(20) }
        // The count is still seven, so no reload ran while the views were gone.
        assertEquals(7, online.adapter.items.filterIsInstance<Story>().size)
    }

    @Test
    fun categoryOpensItsListAndTheSortReordersIt() {
        val main = main()
        val grid = main.page<CategoryFragment>().binding.recyclerView
        waitUntil { grid.findViewHolderForAdapterPosition(0) != null }
        // Clicking the first category's title starts StoryActivity for that category.
        grid.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(net.valrotra.story.R.id.tvTitle).performClick()
        val screen = open(nextStarted(main))
        // The first category's toolbar title must be this text.
        assertEquals("Tất cả", screen.findViewById<TextView>(R.id.tvToolbar).text.toString())
        waitUntil { screen.list().titles().size == 8 }
        assertEquals("Kiếm Khách Phương Nam", screen.list().titles()[0])
        screen.findViewById<View>(R.id.btnMore).performClick()
        val sort = ShadowPopupMenu.getLatestPopupMenu()
        // The sort menu's sixth item, at index 5, is the A-Z by name order.
        assertEquals("Tên A-Z", sort.menu.getItem(5).title)
        // Calls the popup's item listener directly, as a tap on that item would.
        shadowOf(sort).onMenuItemClickListener.onMenuItemClick(sort.menu.getItem(5))
        // The list reloads in name order, so both its first and its last title change.
        waitUntil { screen.list().titles().firstOrNull() == "Bí Mật Phố Cổ" }
        assertEquals("The Lighthouse Keeper", screen.list().titles().last())
    }

    @Test
    fun viewAllAndHistoryOpenTheirLists() {
        // The history entry is added before the main screen is built, so home reads it when it is
        // created.
        StoryStore.addHistory(story("tam-cam"))
        val main = main()
        val home = main.page<HomeFragment>()
        // Looks up the home list again on each call; it is the RecyclerView whose StoryAdapter
        // holds TitleStory headers, and it is null until those headers load.
        val groups = { views(home.requireView()).filterIsInstance<RecyclerView>().firstOrNull { (it.adapter as? StoryAdapter)?.items?.any { i -> i is TitleStory } == true } }
        waitUntil { groups() != null }
        // The index of the first group header is where its label sits.
        val first = (groups()!!.adapter as StoryAdapter).items.indexOfFirst { it is TitleStory }
        groups()!!.scrollToPosition(first)
        waitUntil { groups()!!.findViewHolderForAdapterPosition(first) != null }
        // Clicking the group's label opens that group's full list in StoryActivity.
        groups()!!.findViewHolderForAdapterPosition(first)!!.itemView.findViewById<View>(R.id.labelText).performClick()
        val group = open(nextStarted(main))
        waitUntil { group.list().titles().size == 8 }

        // The view-all control on home opens the history list, which shows the story added
        // earlier.
        views(home.requireView()).first { it.id == R.id.tv_view_all }.performClick()
        val history = open(nextStarted(main))
        assertEquals("Đang Đọc", history.findViewById<TextView>(R.id.tvToolbar).text.toString())
        waitUntil { history.list().titles() == listOf("Tấm Cám") }
    }

    @Test
    fun libraryShowsFavouritesAndDownloads() {
        StoryStore.addFavorite(story("tam-cam"))
        StoryStore.addDownload(story("thach-sanh"))
        val main = main()
        // The library's pages are told apart by the argument each list fragment was created with.
        val favourites = main.page<StoryListFragment> { it.arguments!!.containsKey("KEY_BUNDLE_FAVORITE") }
        waitUntil { favourites.titles() == listOf("Tấm Cám") }
        val downloads = main.page<StoryListFragment> { it.arguments!!.containsKey("KEY_BUNDLE_DOWNLOAD") }
        waitUntil { downloads.titles() == listOf("Thạch Sanh") }
        // The downloads page also shows its title text.
        assertTrue(downloads.binding.titleText.isShown)
        // Paging away lets the library's views go; coming back to its page lists it in the new views.
        main.pager().setCurrentItem(0, false)
        // Page 0 is far enough from the library for its views to be dropped.
        waitUntil { favourites.view == null }
        main.pager().setCurrentItem(4, false)
        waitUntil { favourites.view != null }
        // cover() waits until the first row is bound in the rebuilt views, so the test passes only
        // if the favourites list fills again.
        favourites.cover(0)
    }

    @Test
    fun storyClickOpensItsDetails() {
        val main = main()
        val hot = main.page<StoryFragment>().childFragmentManager.fragments.filterIsInstance<StoryListFragment>().first { it.userVisibleHint }
        waitUntil { hot.titles().size == 8 }
        hot.cover(0).performClick()
        val details = nextStarted(main)
        assertEquals(DetailsActivity::class.java.name, details.component!!.className)
    }

    @Test
    fun longPressDeletesAHistoryStoryAndADownload() {
        StoryStore.addHistory(story("tam-cam"))
        // KEY_BUNDLE_HISTORY makes StoryActivity list the reading history.
        val history = open(Intent().putExtra("KEY_BUNDLE_HISTORY", true))
        waitUntil { history.list().titles() == listOf("Tấm Cám") }
        // performLongClick returns true only if a long-click listener handled the press; here it
        // opens the delete dialog.
        assertTrue(history.list().cover(0).performLongClick())
        clickDialog(net.valrotra.story.R.id.btnOK)
        waitUntil { history.list().titles().isEmpty() }
        // Deleting changes the store as well as the list.
        assertTrue(StoryStore.history.isEmpty())

        StoryStore.addDownload(story("thach-sanh"))
        val downloads = main().page<StoryListFragment> { it.arguments!!.containsKey("KEY_BUNDLE_DOWNLOAD") }
        waitUntil { downloads.titles() == listOf("Thạch Sanh") }
        downloads.cover(0).performLongClick()
        clickDialog(net.valrotra.story.R.id.btnOK)
        // Deleting a download shows a progress bar in the dialog while the delete runs; the dialog
        // closes once it is done.
        assertTrue(ShadowDialog.getLatestDialog().findViewById<View>(R.id.progressBar).isShown)
        waitUntil { !ShadowDialog.getLatestDialog().isShowing }
        waitUntil { downloads.titles().isEmpty() }
        // The download list and the store are both empty once the dialog has closed.
        assertTrue(StoryStore.downloads.isEmpty())
    }

    private fun clickDialog(id: Int) {
        // Waits for the confirm dialog to be showing before clicking the button with this id in
        // it.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
    }

    @Test
    fun aListLoadsOnePageAtATime() {
        // One LoadMore instance is shared by all three calls; it carries the loading flag that
        // blocks overlapping requests.
        val state = LoadMore()
        var pages = 0
        val answer = object : EventCallback {
            override fun onSuccess(vararg data: Any) {
                pages++
            }

            override fun onError(vararg why: Any) {}
        }
        val tab = TabHot().apply { id = "hot" }
        // A first call starts a request and returns a non-null handle.
        assertNotNull(StoryRepository.loadStories(tab, state, answer))
        // A second call while the first is loading returns null and sends no request.
        assertNull(StoryRepository.loadStories(tab, state, answer))
        // Only the first request answers, so onSuccess runs once.
        waitUntil { pages == 1 }
        // The answer clears isLoading, so the next call may start the next page.
        assertFalse(state.isLoading)
        assertNotNull(StoryRepository.loadStories(tab, state, answer))
    }

    @Test
    fun historyKeepsTheNewestFirstOnceEachUpToNinety() {
        // Adds 95 distinct stories, s0 to s94, with s94 added last.
        repeat(95) { StoryStore.addHistory(Story().apply { link = "s$it" }) }
        // Adding s50 again moves it to the front instead of adding a second copy.
        StoryStore.addHistory(Story().apply { link = "s50" })
        val links = StoryStore.history.map { it.link }
        // The history is capped at 90. There are 95 distinct links: s50, then s94 down to s5
        // without s50, which makes 1 + 89 = 90. The oldest five, s0 to s4, are dropped, so s4 is
        // gone.
        assertEquals(90, links.size)
        assertEquals(listOf("s50", "s94", "s93"), links.take(3))
        assertEquals(1, links.count { it == "s50" })
        assertFalse("s4" in links)
        StoryStore.clearHistory()
        // After clearHistory, isInHistory finds no story, even one that was in the history before.
        assertFalse(StoryStore.isInHistory(Story().apply { link = "s50" }))
    }
}
