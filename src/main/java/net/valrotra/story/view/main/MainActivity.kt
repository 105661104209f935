package net.valrotra.story.view.main

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import app.config.AppConfig
import app.home.HomeFragment
import app.rating.RateAppDialog
import app.rating.ShareAppPrompt
import app.res.AppBase
import net.valrotra.story.R
import app.search.SearchFragment
import app.story.store.StoryStore
import app.story.sync.StoryRepository
import app.util.fromJson
import app.util.isPowerSaveOn
import app.util.logException
import app.util.openBatterySaverSettings
import app.util.postEvent
import callback.EventCallback
import com.google.android.material.tabs.TabLayout
import net.valrotra.core.view.base.BaseActivity
import net.valrotra.core.view.base.BaseDialog
import net.valrotra.story.config.Const
import net.valrotra.story.model.Story
import net.valrotra.story.player.MiniPlayer
import net.valrotra.story.player.PlayerActivity
import net.valrotra.story.view.details.DetailsActivity
import net.valrotra.story.view.story.StoryListFragment
import org.greenrobot.eventbus.Subscribe
import story.StoryFragment
import story.category.CategoryFragment

/**
 * The main screen that the splash opens: the tabs that nothing else opens, the mini player and the
 * tab bar. Back asks to share, rate or leave. It opens the story of a tapped push message, and asks
 * to turn off battery saver when the config wants it.
 */
class MainActivity : BaseActivity() {

    private val titles = arrayOf("Trang Chủ", "Truyện Hot", "Thể Loại", "Tìm Truyện", "Yêu Thích", "Kho Truyện")
    private lateinit var pager: ViewPager

    override fun getContentView(): View = mInflater.inflate(R.layout.activity_main, null)

    override fun initViews() {
        super.initViews()
        pager = findViewById(R.id.mainPager)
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
        findViewById<TabLayout>(R.id.mainTabs).setupWithViewPager(pager)
        MiniPlayer.createMiniPlayer(this, findViewById(R.id.miniPlayer))
    }

    override fun initArguments(arguments: Bundle?) {}

    override fun loadData() {
        RateAppDialog.scheduleRateDialog(this, 3)
        openPushStory()
        if (StoryStore.getConfig()?.activeDialogBattery == true && isPowerSaveOn()) showBatteryDialog()
    }

    /** The json of a tapped push message (cached by the splash) names a story; once loaded it opens. */
    private fun openPushStory() {
        try {
            val json = AppBase.instance.cache.remove("json") as String? ?: return
            // A story the server doesn't know comes back as an empty list and opens nothing.
            StoryRepository.loadStory(fromJson(json, Story::class.java).id, object : EventCallback {
                override fun onSuccess(vararg data: Any) {
                    val story = (data[0] as List<*>).firstOrNull() as Story? ?: return
                    if (AppConfig.isVariantB()) DetailsActivity.openDetailsInNewTask(mActivity, story)
                    else PlayerActivity.startWithoutAnimation(mActivity, story)
                }

                override fun onError(vararg why: Any) {}
            })
        } catch (e: Exception) {
            logException(e)
        }
    }

    private fun showBatteryDialog() {
        object : BaseDialog(mActivity) {
            override fun initView() {
                tvTitle.text = mActivity.getString(R.string.app_name)
                tvMessage.text = "Chế độ tiết kiệm pin đang bật, có thể dừng nghe truyện khi chạy nền. Bạn hãy tắt tiết kiệm pin để nghe truyện không bị gián đoạn."
                btnOK.setOnClickListener {
                    mActivity.openBatterySaverSettings()
                    dismiss()
                }
            }
        }.show()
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
