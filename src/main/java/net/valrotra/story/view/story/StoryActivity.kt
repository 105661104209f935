/*
 * Opens a screen holding one StoryListFragment, chosen by which bundle key a Navigator method put
 * in the extras: history, a title story or a category. Each Navigator method fills a Bundle, with
 * objects as JSON, starts this activity and then shows an ad. initArguments reads the key back,
 * sets the toolbar text and replaces the container's fragment. For a category, a sort button opens
 * a menu built from StoryStore's filter config, and each choice swaps in a fresh search fragment
 * for that category and sort.
 */
package net.valrotra.story.view.story

import org.greenrobot.eventbus.Subscribe
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.PopupMenu
import app.ads.AdsCoordinator.showAds
import app.binding2.ContainerBinding
import app.story.store.StoryStore
import app.util.dpIntToPx
import app.util.fromJson
import app.util.logException
import app.util.show
import app.util.toJson
import net.valrotra.core.view.base.BaseActivity
import net.valrotra.story.config.FilterStory
import net.valrotra.story.model.TitleStory
import app.config.AppConfig
import net.valrotra.story.R
import java.util.HashMap

/**
 * Hosts one StoryListFragment in R.id.containerId. Which list it shows depends on the bundle key
 * that a Navigator method puts in the arguments.
 */
class StoryActivity : BaseActivity() {
    lateinit var binding: ContainerBinding
    /**
     * Set only when the extras carry a title story.
     */
    lateinit var titleStory: TitleStory
    /**
     * Set only on the category path. search reads its id, so search must not run before
     * initArguments has parsed it.
     */
    lateinit var filterStory: FilterStory

    override fun getContentView(): View {
        binding = ContainerBinding.inflate(LayoutInflater.from(mActivity))
        return binding.root
    }

    override fun initArguments(b: Bundle?) {
        // Arguments are required, because b!! throws when they are absent. The keys are checked
        // independently, and each Navigator method sets exactly one of them.
        if (b!!.containsKey("KEY_BUNDLE_HISTORY")) {
            tvToolbar.text = if (AppConfig.state.isAudio()) "Đang Nghe" else "Đang Đọc"
            supportFragmentManager.beginTransaction()
                .replace(R.id.containerId, StoryListFragment.newHistoryInstance())
                .commit()
        }
        if (b.containsKey("KEY_BUNDLE_TITLE_STORY")) {
            titleStory = fromJson(b.getString("KEY_BUNDLE_TITLE_STORY")!!, TitleStory::class.java)
            tvToolbar.text = titleStory.title
            supportFragmentManager.beginTransaction()
                .replace(R.id.containerId, StoryListFragment.newTitleInstance(titleStory))
                .commit()
        }
        if (b.containsKey("KEY_BUNDLE_CATEGORY")) {
            filterStory = fromJson(b.getString("KEY_BUNDLE_CATEGORY")!!, FilterStory::class.java)
            tvToolbar.text = filterStory.title
            // Only a category turns the shared toolbar button into a sort button. Its 13 dp
            // padding is converted to pixels before use.
            show(btnMore)
            btnMore.setImageResource(R.drawable.sortIcon)
            btnMore.contentDescription = "Sắp xếp truyện"
            val pad = dpIntToPx(13)
            btnMore.setPadding(pad, pad, pad, pad)
            btnMore.setOnClickListener { showSortMenu(it) }
            // Loads the first list with an empty status and an empty sort.
            search("", "")
        }
    }

    // ==================== Status / Sort ====================
    private fun showSortMenu(view: View) {
        // Menu items carry only their titles, so onSortItemSelected maps a click back to its
        // filter by comparing titles.
        val popup = PopupMenu(this, btnMore)
        // Throws if StoryStore has no config loaded.
        val filter = StoryStore.config!!.filter
        val sortList = filter.arrSort
        for (item in sortList) {
            popup.menu.add(item.title)
        }
        popup.setOnMenuItemClickListener { onSortItemSelected(sortList, it) }
        popup.show()
    }

    private fun onSortItemSelected(
        list: ArrayList<FilterStory>,
        menuItem: MenuItem
    ): Boolean {
        // The first filter whose title matches wins, and with no match nothing is searched.
        // Returns true so the click counts as handled.
        for (item in list) {
            if (item.title == menuItem.title) {
                search("", item.id)
                break
            }
        }
        return true
    }

    /**
     * Each call builds a new fragment with an empty search key, so the list starts again from its
     * first page. onSortItemSelected always passes an empty status.
     */
    private fun search(status: String, sort: String) {
        val param: MutableMap<String, String> = HashMap()
        param["sort"] = sort
        param["status"] = status
        param["category"] = filterStory.id
        supportFragmentManager.beginTransaction()
            .replace(R.id.containerId, StoryListFragment.newSearchInstance("", param))
            .commit()
    }

    override fun loadData() {
    }

    // ==================== EventBus ====================
    @Subscribe
    fun onEventBus(event: String) {
        try {
            // Closes this screen when the library-move event arrives and ignores any other string.
            if ("EVENT_MOVE_LIBRARY" == event) finish()
        } catch (e: Exception) {
            logException(e)
        }
    }

    // ==================== Navigator ====================
    companion object Navigator {
        /**
         * Arguments are sent as JSON from toJson and parsed back with fromJson in initArguments.
         * The ad is shown after the activity is started.
         */
        fun openTitle(mActivity: BaseActivity, title: TitleStory) {
            val b = Bundle()
            b.putString("KEY_BUNDLE_TITLE_STORY", toJson(title))
            mActivity.openActivity(StoryActivity::class.java, b)
            showAds(mActivity)
        }

        /**
         * Opens the history list.
         */
        fun open(mActivity: BaseActivity) {
            val b = Bundle()
            b.putBoolean("KEY_BUNDLE_HISTORY", true)
            mActivity.openActivity(StoryActivity::class.java, b)
            showAds(mActivity)
        }

        /**
         * Opens the sortable list for one category.
         */
        fun openFilter(mActivity: BaseActivity, category: FilterStory) {
            val b = Bundle()
            b.putString("KEY_BUNDLE_CATEGORY", toJson(category))
            mActivity.openActivity(StoryActivity::class.java, b)
            showAds(mActivity)
        }
    }
}
