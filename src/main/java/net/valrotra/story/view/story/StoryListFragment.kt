/*
 * Shows a paged grid of stories in one mode picked from its arguments: a tab, a search, a title
 * story, or the local favorites, history or downloads. initData turns the bundle keys into mode
 * flags and builds the adapter and grid. loadData runs for load-more, for refresh and for the
 * online timer. It shows a loading state, schedules reloadLocal after 300 ms for local lists, and
 * asks StoryRepository for remote lists. Remote lists answer through onSuccess or onError.
 * onLoadData updates the views and the loadState paging. Local lists register on EventBus from
 * initData until onDestroyView, so refresh events can rebuild them.
 */
package net.valrotra.story.view.story

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import ui.spacing.SpacingDecoration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.animation.OvershootInterpolator
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.list.BaseListAdapter
import app.list.LoadMoreViewHolder
import app.story.list.StoryAdapter
import app.story.store.StoryStore
import app.story.sync.StoryRepository
import app.util.cancelCallbacks
import app.util.dpIntToPx
import app.util.fromJson
import app.util.getScreenWidth
import app.util.logException
import app.util.postDelayedInt
import app.util.runDelayed
import app.util.show
import app.util.toJson
import com.google.gson.Gson
import callback.EventCallback
import app.paging.LoadMore
import net.valrotra.core.view.base.BaseFragment
import net.valrotra.core.widget.text.MyTextView
import net.valrotra.story.config.Config
import net.valrotra.story.config.TabHot
import net.valrotra.story.model.Story
import net.valrotra.story.model.TitleStory
import animators.OvershootItemAnimator
import animators.StepItemAnimator
import app.config.AppConfig
import net.valrotra.story.R
import app.binding2.RefreshListBinding

class StoryListFragment : BaseFragment(), EventCallback,
    SwipeRefreshLayout.OnRefreshListener {
    /**
     * Read from StoryStore in initData. It supplies timeDelayOnline for the online reload loop.
     */
    lateinit var config: Config
    lateinit var binding: RefreshListBinding
    lateinit var adapter: StoryAdapter
    /**
     * Footer from the most recent load-more. It stays null until the adapter first asks for more,
     * and it is used to show a retry button or an end message.
     */
    private var loadHolder: LoadMoreViewHolder? = null
    /**
     * Holds the pending online reload so it can be cancelled before a new one is posted, and again
     * in onDestroyView.
     */
    private val onlineReload = Handler(Looper.getMainLooper())
    private val swipeRefresh: SwipeRefreshLayout get() = binding.refreshLayout
    private val recyclerView: RecyclerView get() = binding.recyclerList
    private val btnHintDownload: MyTextView get() = binding.titleText

    /**
     * Paging cursor passed to StoryRepository. next() runs after each non-empty page, and reset()
     * runs on refresh, on a fresh view and on every online load.
     */
    private val loadState = LoadMore()
    private var tabHot: TabHot? = null
    /**
     * Parsed from the search arguments. loadData writes the trimmed key under "id" before every
     * search request.
     */
    private var searchParams: MutableMap<String, String>? = null
    private var titleStory: TitleStory? = null
    private var searchKey: String? = ""
    /**
     * Mode flags are set once in initData from the bundle keys present. Each Factory method sets
     * exactly one key.
     */
    private var isFavorite = false
    private var isHistory = false
    private var isTab = false
    private var isDownload = false
    private var isOnline = false
    private var isSearch = false
    private var hasTitleStory = false

    override fun createView(): View {
        binding = RefreshListBinding.inflate(LayoutInflater.from(mActivity))
        return binding.root
    }

    override fun initData(b: Bundle?) {
        config = StoryStore.config!!
        // A view built again starts a new list, so paging starts again from the first page.
        loadState.reset()
        // Arguments are required, because b!! throws when the fragment was built without them.
        isHistory = b!!.containsKey("KEY_BUNDLE_HISTORY")
        isFavorite = b.containsKey("KEY_BUNDLE_FAVORITE")
        isDownload = b.containsKey("KEY_BUNDLE_DOWNLOAD")
        // Pull to refresh stays off except for the tab whose id is "online".
        swipeRefresh.isEnabled = false
        if (b.containsKey("KEY_BUNDLE_TAB")) {
            isTab = true
            val json = b.getString("KEY_BUNDLE_TAB")
            tabHot = fromJson(json!!, TabHot::class.java)
            if ("online" == tabHot!!.id) {
                isOnline = true
                swipeRefresh.isEnabled = true
                swipeRefresh.setOnRefreshListener(this)
            }
        }
        if (b.containsKey("KEY_BUNDLE_SEARCH")) {
            isSearch = true
            searchKey = b.getString("KEY_BUNDLE_SEARCH")
            val json = b.getString("KEY_BUNDLE_SEARCH_PARAM")
            // The type token keeps the generic map type for Gson, so the result is a map of
            // strings.
            searchParams = Gson().fromJson(
                json,
                SearchParamTypeToken().type
            )
        }
        if (b.containsKey("KEY_BUNDLE_TITLE_STORY")) {
            hasTitleStory = true
            val json = b.getString("KEY_BUNDLE_TITLE_STORY")
            titleStory = fromJson(json!!, TitleStory::class.java)
        }
        // Screen width is split between columns after 10 dp gaps around and between them. For
        // example, with 2 columns, a 1080 px screen and dpIntToPx(30) giving 90, each item is
        // (1080 - 90) / 2 = 495 px, rounded down.
        val spanCount = resources.getInteger(R.integer.columns)
        val itemWidth = (getScreenWidth(mActivity) -
                dpIntToPx(10 * (spanCount + 1))) / spanCount
        adapter = StoryAdapter(mActivity, itemWidth)
        // Stores the footer so onError and onLoadData can update it, then fetches the next page.
        adapter.setOnLoadMoreListener(object : BaseListAdapter.OnLoadMoreListener {
            override fun onLoadMore(loadHolder: LoadMoreViewHolder) {
                try {
                    this@StoryListFragment.loadHolder = loadHolder
                    loadData()
                } catch (e: Exception) {
                    logException(e)
                }
            }
        })
        val manager = GridLayoutManager(mActivity, spanCount)
        recyclerView.addItemDecoration(SpacingDecoration(5))
        recyclerView.setLayoutManager(manager)
        recyclerView.setAdapter(adapter)
        // Every other view type takes one column.
        manager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // view types 1001 and 1002 fill the whole row
                return when (adapter.getItemViewType(position)) {
                    1001,
                    1002 -> spanCount

                    else -> 1
                }
            }
        })
        // Only local lists listen for refresh events and turn off autoplay. onDestroyView
        // unregisters under the same condition, so these flags must not change in between.
        if (isHistory || isDownload || isFavorite) {
            EventBus.getDefault().register(this)
            adapter.setAutoPlay(false)
        }
    }

    override fun isLazyLoadEnabled(): Boolean {
        return true
    }

    override fun loadData() {
        // A full loading state shows only while the list is empty. The online tab uses the swipe
        // spinner instead.
        if (adapter.itemCount == 0) {
            if (isOnline) {
                swipeRefresh.isRefreshing = true
            } else {
                vNetwork.showLoading()
            }
        }
        // Runs on every load but acts only for favorites, history or downloads, which read
        // StoryStore instead of StoryRepository.
        postDelayedInt(300) { this@StoryListFragment.reloadLocal() }
        // Remote modes answer through onSuccess or onError of this EventCallback.
        if (isTab) {
            StoryRepository.loadStories(tabHot!!, loadState, this)
        } else if (isSearch) {
            // Trims spaces and control characters, meaning anything up to a space, from both ends
            // of the key.
            searchParams!!["id"] = searchKey!!.trim { it <= ' ' }
            StoryRepository.loadStories(searchParams!!, loadState, this)
        } else if (hasTitleStory) {
            StoryRepository.loadStories(titleStory!!, loadState, this)
        }
    }

    /**
     * An empty list gets the full error view. Otherwise the load-more footer offers a retry.
     */
    override fun onError(vararg why: Any) {
        swipeRefresh.isRefreshing = false
        if (adapter.itemCount == 0) {
            vNetwork.showError()
        } else {
            loadHolder?.showButton()
        }
    }

    override fun onSuccess(vararg data: Any) = onLoadData(*data)

    /**
     * data[0] must be an ArrayList<Story>. A second argument, as the EventBus refresh passes,
     * makes data.size 2 and skips the entry animations.
     */
    fun onLoadData(vararg data: Any) {
        swipeRefresh.isRefreshing = false
        if (adapter.itemCount == 0) {
            vNetwork.showContent()
            // Animations apply only to the first fill. The audio overshoot animator is replaced by
            // the step animator when both apply, and the step animator also stretches the delay to
            // 5000 ms. After the delay the item animator is set to null, so later updates do not
            // animate.
            var delay = 3000
            if (data.size == 1) {
                val state = AppConfig.state
                if (state.isAudio()) {
                    val animator: RecyclerView.ItemAnimator =
                        OvershootItemAnimator(OvershootInterpolator(1.0f))
                    animator.addDuration = 333
                    recyclerView.setItemAnimator(animator)
                }
                if (state.useStepAnimator()) {
                    val animator: RecyclerView.ItemAnimator = StepItemAnimator()
                    animator.addDuration = 666
                    recyclerView.setItemAnimator(animator)
                    delay = 5000
                }
            }
            runDelayed(delay) { this@StoryListFragment.clearItemAnimator() }
        }
        // The online tab replaces the whole list, resets paging and schedules another load after
        // config.timeDelayOnline. Each successful online load schedules the next one, in place
        // of any still pending, so a pull to refresh starts no second chain.
        if (isOnline) {
            loadState.reset()
            adapter.updateStories(data[0] as ArrayList<Story>)
            onlineReload.cancelCallbacks()
            onlineReload.postDelayed({ this@StoryListFragment.reloadOnline() }, config.timeDelayOnline.toLong())
            return
        }
        val list = data[0] as ArrayList<Story>
        // An empty page is an error when nothing is shown yet. Otherwise the footer marks the end
        // of the list.
        if (list.isEmpty()) {
            if (adapter.itemCount == 0) {
                vNetwork.showError("Không có truyện nào")
            } else {
                loadHolder?.showMessage("---> Hết <---")
            }
        } else {
            if (isDownload) {
                show(btnHintDownload)
            }
            loadState.next()
            // The last argument is true only for tab, search and title lists. Local lists pass
            // false.
            adapter.replaceItems(ArrayList(list), !isFavorite && !isHistory && !isDownload && !isOnline)
        }
    }

    // ==================== Khi vuốt ==================
    override fun onRefresh() {
        // Only the online tab sets this listener. Clears the list and paging, then reloads after
        // 500 ms.
        try {
            adapter.clearItems()
            loadState.reset()
            postDelayedInt(500) { this@StoryListFragment.reloadAfterRefresh() }
        } catch (e: Exception) {
            logException(e)
        }
    }

    private fun reloadAfterRefresh() {
        loadData()
    }

    // ==================== EventBus ====================
    @Subscribe
    fun onEventBus(event: String) {
        try {
            // Each event rebuilds only the matching local list from StoryStore. Passing a second
            // argument keeps these rebuilds unanimated.
            if (isHistory && "EVENT_REFRESH_HISTORY" == event) {
                adapter.clearItems()
                onLoadData(StoryStore.history, false)
            } else if (isFavorite && "EVENT_REFRESH_FAVORITE" == event) {
                adapter.clearItems()
                onLoadData(StoryStore.favorites, false)
            } else if (isDownload && "EVENT_REFRESH_DOWNLOAD" == event) {
                adapter.clearItems()
                onLoadData(StoryStore.downloads, false)
            }
        } catch (e: Exception) {
            logException(e)
        }
    }

    private fun reloadLocal() {
        // Called from loadData after 300 ms. Loads the whole stored list in one call, so it
        // appears as a single page.
        if (isFavorite) onLoadData(StoryStore.favorites)
        if (isHistory) onLoadData(StoryStore.history)
        if (isDownload) onLoadData(StoryStore.downloads)
    }

    /**
     * Posted by onLoadData after each online success. Running loadData again leads to the next one
     * being posted.
     */
    private fun reloadOnline() {
        try {
            loadData()
        } catch (e: Exception) {
            logException(e)
        }
    }

    private fun clearItemAnimator() {
        try {
            recyclerView.setItemAnimator(null)
        } catch (e: Exception) {
            logException(e)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops any pending online reload so it cannot run against the destroyed view.
        onlineReload.cancelCallbacks()
        if (isHistory || isDownload || isFavorite) {
            EventBus.getDefault().unregister(this)
        }
    }

    // ==================== Factory ====================
    companion object Factory {
        /**
         * Each factory stores one bundle key that initData turns into a mode flag. Objects are
         * sent as JSON from toJson.
         */
        fun newTitleInstance(titleStory: TitleStory): Fragment {
            val fragment: Fragment = StoryListFragment()
            val b = Bundle()
            b.putString(
                "KEY_BUNDLE_TITLE_STORY",
                toJson(titleStory)
            )
            fragment.arguments = b
            return fragment
        }

        fun newTabInstance(tab: TabHot): StoryListFragment {
            val fragment = StoryListFragment()
            val b = Bundle()
            b.putString("KEY_BUNDLE_TAB", toJson(tab))
            fragment.arguments = b
            return fragment
        }

        fun newDownloadInstance(): Fragment {
            val fragment: Fragment = StoryListFragment()
            val b = Bundle()
            b.putBoolean("KEY_BUNDLE_DOWNLOAD", true)
            fragment.arguments = b
            return fragment
        }

        fun newFavoriteInstance(): StoryListFragment {
            val fragment = StoryListFragment()
            val b = Bundle()
            b.putBoolean("KEY_BUNDLE_FAVORITE", true)
            fragment.arguments = b
            return fragment
        }

        fun newHistoryInstance(): StoryListFragment {
            val fragment = StoryListFragment()
            val b = Bundle()
            b.putBoolean("KEY_BUNDLE_HISTORY", true)
            fragment.arguments = b
            return fragment
        }

        fun newSearchInstance(
            key: String,
            param: Map<String, String>
        ): StoryListFragment {
            val fragment = StoryListFragment()
            val b = Bundle()
            b.putString("KEY_BUNDLE_SEARCH", key)
            // The map is sent as JSON and parsed back with SearchParamTypeToken. The key becomes
            // its "id" at load time.
            b.putString("KEY_BUNDLE_SEARCH_PARAM", toJson(param))
            fragment.arguments = b
            return fragment
        }
    }
}
