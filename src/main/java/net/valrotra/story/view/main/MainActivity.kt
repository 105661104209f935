package net.valrotra.story.view.main

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import app.home.HomeFragment
import app.rating.RateAppDialog
import app.rating.ShareAppPrompt
import app.res.IdRes
import app.res.LayoutRes
import app.search.SearchFragment
import app.util.postEvent
import com.google.android.material.tabs.TabLayout
import net.valrotra.core.view.base.BaseActivity
import net.valrotra.story.config.Const
import net.valrotra.story.player.MiniPlayer
import net.valrotra.story.view.story.StoryListFragment
import org.greenrobot.eventbus.Subscribe
import story.StoryFragment
import story.category.CategoryFragment

/**
 * The main screen that the splash opens: the tabs that nothing else opens, the mini player and the
 * tab bar. Back asks to share, rate or leave.
 */
class MainActivity : BaseActivity() {

    private val titles = arrayOf("Trang Chủ", "Truyện Hot", "Thể Loại", "Tìm Truyện", "Yêu Thích", "Kho Truyện")
    private lateinit var pager: ViewPager

    override fun getContentView(): View = mInflater.inflate(LayoutRes.activity_main, null)

    override fun initViews() {
        super.initViews()
        pager = findViewById(IdRes.mainPager)
        // The 1-argument adapter gives each page setUserVisibleHint, which starts the lazy lists.
        @Suppress("DEPRECATION")
        pager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getCount() = titles.size
            override fun getPageTitle(position: Int) = titles[position]
            override fun getItem(position: Int): Fragment = when (position) {
                0 -> HomeFragment.newInstance()
                1 -> StoryFragment.newInstance()
                2 -> CategoryFragment.newInstance()
                3 -> SearchFragment.newInstance()
                4 -> StoryListFragment.newFavoriteInstance()
                else -> StoryListFragment.newDownloadInstance()
            }
        }
        findViewById<TabLayout>(IdRes.mainTabs).setupWithViewPager(pager)
        MiniPlayer.createMiniPlayer(this, findViewById(IdRes.miniPlayer))
    }

    override fun initArguments(arguments: Bundle?) {}

    override fun loadData() {
        RateAppDialog.scheduleRateDialog(this, 3)
    }

    override fun onBackPressed() {
        ShareAppPrompt.showShareDialog(this)
    }

    @Subscribe
    fun onEventBus(event: String) {
        if (event == Const.EVENT_MOVE_LIBRARY) pager.currentItem = titles.size - 1
    }

    companion object {
        /** Shows the library of downloaded stories; the story list screens close on the same event. */
        fun openLibrary() = postEvent(Const.EVENT_MOVE_LIBRARY)
    }
}
