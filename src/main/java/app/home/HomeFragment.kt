/*
 * Builds the home screen: it fetches a home response, then fills a grid adapter with the data
 * items and also hands it a quote slider view and a history view. Slider and list setup read the
 * sizes and views that initData assigns, so initData has to have run before the load succeeds. A
 * countdown timer pages the slider every few seconds; it is cancelled on pause and restarted on
 * resume. An event-bus string refreshes the history view, and the settings dialog leads to a
 * confirmation that wipes stored history, favorites and downloads and then restarts the process.
 */
package app.home

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.config.AppConfig
import net.valrotra.story.R
import ui.spacing.SpacingDecoration
import app.dialog.SettingsDialog
import callback.EventCallback
import app.story.list.StoryAdapter
import app.story.store.StoryStore
import app.story.sync.StoryRepository
import app.task.CoroutineRunner
import app.time.ViewVisibilityAnimator
import app.binding2.BannerPagerBinding
import app.binding2.ListPageBinding
import app.util.announceAccessibility
import app.util.getColorResource
import app.util.getScreenWidth
import app.util.getStatusBarHeight
import app.util.dpIntToPx
import app.util.hide
import app.util.show
import app.util.makeInvisible
import app.util.loadImage
import app.util.logException
import app.util.registerIfAbsent
import app.util.unregisterSubscriber
import me.relex.circleindicator.CircleIndicator3
import net.valrotra.core.view.base.BaseDialog
import net.valrotra.core.view.base.BaseFragment
import net.valrotra.core.view.splash.StartActivity
import net.valrotra.core.widget.NetworkView
import net.valrotra.story.database.api.response.HomeResponse
import net.valrotra.story.database.api.response.Quote
import net.valrotra.story.database.api.response.DataAudio
import net.valrotra.story.player.PlayerService
import net.valrotra.story.view.story.StoryActivity
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.math.min

// The names that this fragment gives members of other classes.
private fun NetworkView.start() = showLoading()
private fun NetworkView.success() = showContent()
private fun NetworkView.fail() = showError()
/**
 * T is picked by the caller and the cast is unchecked, so a wrong T only fails where the result is
 * used as that type.
 */
private fun <T : View> BaseFragment.findViewInRoot(id: Int): T = findViewInRoot(id) as T
private fun PlayerService.Companion.stopPlayback(context: Context) = stopPlayerService(context)

@SuppressLint("SetTextI18n")
class HomeFragment : BaseFragment() {
    companion object {
        fun newInstance(): HomeFragment {
            return HomeFragment()
        }
    }

    private lateinit var binding: ListPageBinding
    private lateinit var adapter: StoryAdapter
    // Stays null until setupHistoryView runs, so refreshHistory does nothing before the home data
    // has loaded.
    private var historyAdapter: StoryAdapter? = null
    private lateinit var animToolbar: ViewVisibilityAnimator
    private lateinit var viewHistory: View
    private lateinit var vSlide: View
    private lateinit var viewPage: ViewPager2
    private lateinit var indicator: CircleIndicator3
    // Null until setupSlider succeeds; onPause and onResume skip it while it is null.
    private var slideTimer: CountDownTimer? = null

    private val logoView: ImageView get() = binding.logoImage
    private val settingsButton: ImageView get() = binding.settingsButton
    private val recyclerView get() = binding.recyclerList

    // Running vertical scroll position of the main list, summed from scroll deltas and clamped at
    // zero.
    private var scrollOffset = 0
    // Half the screen width, used both as the slider height and as the scroll threshold for the
    // toolbar.
    private var pagerHeight = 0
    private var itemWidth = 0
    private var columnCount = 0

    override fun createView(): View {
        binding = ListPageBinding.inflate(LayoutInflater.from(mActivity))
        return binding.root
    }

    override fun initData(bundle: Bundle?) {
        scrollOffset = 0
        // Registers for event-bus events; the matching unregister is in onDestroyView.
        registerIfAbsent(this@HomeFragment)
        if (AppConfig.isPodcast) {
            logoView.loadImage(R.drawable.ic_logo_podcast)
        }
        if (AppConfig.isAudioBook) {
            logoView.loadImage(R.drawable.ic_logo_audiobook)
        }
        settingsButton.show()
        settingsButton.setOnClickListener {
            SettingsDialog(mActivity).apply {
                show()
                binding.btnDeleteData.setOnClickListener { showClearDataDialog() }
            }
        }

        //auto calc card sizes
        val screenWidth = getScreenWidth(mActivity)
        columnCount = resources.getInteger(R.integer.page_span_count)
        // Width left after one 8dp gap per column plus one, split evenly. At 1080 px, 3 columns
        // and a density of 3, the gaps take 96 px, so each card is (1080 - 96) / 3 = 328 px.
        itemWidth = (screenWidth - dpIntToPx((columnCount + 1) * 8)) / columnCount

        animToolbar = ViewVisibilityAnimator(toolbar)
        animToolbar.addShowEffects(ViewVisibilityAnimator.AnimationEffect.SLIDE_TOP_TO_IDE)
        animToolbar.addHideEffects(ViewVisibilityAnimator.AnimationEffect.SLIDE_IDE_TO_TOP)

        val slideBinding = BannerPagerBinding.inflate(LayoutInflater.from(mActivity))
        slideBinding.apply {
            vSlide = root
            viewPage = this.viewPager
            this@HomeFragment.indicator = this.indicator
        }
        // For a 1080 px screen this gives a 540 px slider.
        pagerHeight = screenWidth / 2
        viewPage.layoutParams.height = pagerHeight
        val statusBarHeight = getStatusBarHeight(mActivity)
        // Both spacers take the status bar height so that content starts below the status bar.
        findViewInRoot<View>(R.id.guideline).layoutParams.height = statusBarHeight
        slideBinding.divider.layoutParams.height = statusBarHeight
    }

    override fun loadData() {
        vNetwork.start()
        StoryRepository.loadHome(object : EventCallback {
            override fun onSuccess(vararg data: Any) {
                (data[0] as HomeResponse).let {
                    bindHomeData(it)
                    vNetwork.success()
                }
            }

            override fun onError(vararg why: Any) {
                vNetwork.fail()
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        unregisterSubscriber(this)
    }

    override fun onPause() {
        super.onPause()
        slideTimer?.cancel()
    }

    override fun onResume() {
        super.onResume()
        // Cancelling and starting again restarts the full countdown, and the first-tick check
        // keeps the current page for a whole interval.
        slideTimer?.apply {
            cancel()
            start()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventBus(event: String) {
        // The method gets every String event, but only this value triggers an action; it runs on
        // the main thread.
        if (event == "EVENT_REFRESH_HISTORY") {
            refreshHistory()
        }
    }

    private fun setupHistoryView() {
        try {
            viewHistory =
                LayoutInflater.from(mActivity).inflate(R.layout.layout_history, null, false)
            val tvTitle = viewHistory.findViewById<TextView>(R.id.tv_title)
            val btnViewAll = viewHistory.findViewById<TextView>(R.id.tv_view_all)
            val rvHistory = viewHistory.findViewById<RecyclerView>(R.id.rv_history)

            if (AppConfig.isPodcast) {
                tvTitle.text = "Đang Nghe".uppercase()
            }
            if (AppConfig.isAudioBook) {
                tvTitle.text = "Đang đọc".uppercase()
            }
            // Set after the title is chosen so the description contains the final text; if neither
            // flag is set, it uses the layout's own text.
            tvTitle.contentDescription = "Truyện bạn " + tvTitle.text

            if (SettingsDialog.isDarkTheme()) {
                tvTitle.setTextColor(R.color.colorPrimaryVariant.getColorResource())
                btnViewAll.setTextColor(R.color.colorPrimaryVariant.getColorResource())
            }

            tvTitle.setOnClickListener {
                StoryActivity.open(mActivity)
            }

            btnViewAll.setOnClickListener {
                StoryActivity.open(mActivity)
            }

            historyAdapter = StoryAdapter(mActivity, itemWidth)
                .apply {
                    setAutoPlay(false)
                }

            rvHistory.setHasFixedSize(true)
            rvHistory.layoutManager = GridLayoutManager(
                mActivity,
                resources.getInteger(R.integer.page_span_count),
                RecyclerView.VERTICAL,
                false
            )
            rvHistory.adapter = historyAdapter
            rvHistory.addItemDecoration(SpacingDecoration(5))

            // Fills the view at once, so it is shown or hidden to match the stored history.
            refreshHistory()
        } catch (e: Exception) {
            logException(e)
        }
    }

    private fun refreshHistory() {
        try {
            historyAdapter?.apply {
                clearItems()
                val items = StoryStore.history
                // Shows at most one row. With 3 columns and 5 stored items it shows 3, and with 2
                // stored items it shows 2.
                val maxItems = min(columnCount, items.size)
                val newItems = ArrayList<Any>(items.subList(0, maxItems))
                replaceItems(newItems, false)
                // An empty history hides the whole view, including the title and the view-all
                // button.
                if (items.isEmpty()) viewHistory.hide() else viewHistory.show()
            }
        } catch (e: Exception) {
            logException(e)
        }
    }

    private fun setupSlider(list: ArrayList<Quote>) {
        try {
            viewPage.adapter = QuoteAdapter(mActivity, list)
            // An empty list gives 0, which ViewPager2 rejects with an exception; the catch logs
            // it, and no timer is created.
            viewPage.offscreenPageLimit = list.size
            indicator.setViewPager(viewPage)
            // Lets the indicator dots follow later changes to the pager's data.
            viewPage.adapter!!.registerAdapterDataObserver(indicator.adapterDataObserver)
            viewPage.setPageTransformer(DepthPageTransformer(2))
            // The slider runs for one hour at five-second steps; onFinish does nothing, so paging
            // stops after the hour until onResume restarts the timer.
            val duration = 60 * 60 * 1_000L
            val interval = 5 * 1_000L
            slideTimer = object : CountDownTimer(duration, interval) {
                override fun onTick(millisUntilFinished: Long) {
                    // the first tick fires right at start; keep the first page for a full interval
                    if (duration - millisUntilFinished < interval) {
                        return
                    }
                    try {
                        var i = viewPage.currentItem + 1
                        // Moving past the last page wraps back to the first.
                        if (i >= viewPage.adapter!!.itemCount) i = 0
                        viewPage.currentItem = i
                    } catch (e: Exception) {
                        // If paging fails, the timer stops so that it does not throw again on
                        // every tick.
                        cancel()
                        logException(e)
                    }
                }

                override fun onFinish() {}
            }.start()
        } catch (e: Exception) {
            logException(e)
        }
    }

    private fun bindHomeData(response: HomeResponse) {
        // The order matters: setupMainList passes vSlide and viewHistory to the adapter, so both
        // must be set before it runs.
        setupSlider(response.arrQuote)
        setupHistoryView()
        setupMainList(response.arrData)
    }

    private fun setupMainList(arrData: ArrayList<DataAudio>) {
        val layoutManager = GridLayoutManager(mActivity, columnCount)
        adapter = StoryAdapter(mActivity, itemWidth)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                scrollOffset += dy
                if (scrollOffset < 0) {
                    scrollOffset = 0
                }

                // The toolbar appears once the list has scrolled past the slider's height and
                // slides away when it comes back above it. Checking the current visibility keeps
                // the animation from restarting on every scroll event.
                if (scrollOffset > pagerHeight) {
                    if (toolbar!!.visibility == View.GONE) {
                        animToolbar.show()
                    }
                } else {
                    if (toolbar!!.visibility == View.VISIBLE) {
                        animToolbar.hide()
                    }
                }
            }
        })
        recyclerView.addItemDecoration(SpacingDecoration(4))
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return when (adapter.getItemViewType(position)) {
                    // Items of view types 3, 1001 and 1002 fill a whole row; every other item
                    // takes one column.
                    3 -> columnCount
                    1001 -> columnCount
                    1002 -> columnCount
                    else -> 1
                }
            }
        }
        adapter.setAutoPlay(true)
        adapter.addViews(vSlide, viewHistory)
        adapter.addDataAudios(arrData)
        binding.root.announceAccessibility("Danh sách truyện top nhiều người nghe, 3 cột cuộn dọc")
    }

    private fun showClearDataDialog() {
        try {
            object : BaseDialog(mActivity) {
                override fun initView() {
                    tvTitle.text = mActivity.getString(R.string.app_name)
                    tvMessage.text =
                        "Bạn muốn xóa dữ liệu:\n - Truyện Đang Nghe \n - Truyện Yêu Thích \n - Truyện Tải Offline"
                    btnOK.text = "Xóa Dữ Liệu"
                    btnOK.setOnClickListener {
                        tvMessage.text = "Đang xóa dữ liệu..."
                        // Once deletion starts, the dialog can't be cancelled and both buttons are
                        // hidden, so deletion can't be started twice.
                        setCancelable(false)
                        btnOK.makeInvisible()
                        btnCancel.makeInvisible()
                        if (AppConfig.isPodcast) {
                            PlayerService.stopPlayback(mActivity)
                        }
                        // Remote data is deleted before the local stores are cleared inside the
                        // runner.
                        StoryRepository.deleteRemoteData()
                        CoroutineRunner {
                            try {
                                // Each store is cleared, followed by a 300 ms pause, and then
                                // observers are notified with 0. This runs three times, in the
                                // order history, favorites, downloads.
                                StoryStore.clearHistory()
                                SystemClock.sleep(300)
                                StoryStore.notifyHistoryChanged(0)
                                StoryStore.clearFavorites()
                                SystemClock.sleep(300)
                                StoryStore.notifyFavoriteChanged(0)
                                StoryStore.clearDownloads()
                                SystemClock.sleep(300)
                                StoryStore.notifyDownloadChanged(0)
                                // View changes are posted to the UI thread, and the OK button is
                                // reused to trigger the restart.
                                runOnUiThread {
                                    try {
                                        tvMessage.text =
                                            "Đã xóa tất cả dữ liệu, ứng dụng sẽ đóng và mở lại."
                                        btnOK.show()
                                        btnOK.text = "OK"
                                        btnOK.setOnClickListener {
                                            restartApp()
                                            dismiss()
                                        }
                                    } catch (e: Exception) {
                                        logException(e)
                                    }
                                }
                            } catch (e: Exception) {
                                // If any clearing step fails, the dialog closes and the error is
                                // logged.
                                runOnUiThread { dismiss() }
                                logException(e)
                            }
                        }.launch()
                    }

                    btnCancel.text = "Hủy"
                    btnCancel.setOnClickListener { dismiss() }
                }
            }.show()
        } catch (e: Exception) {
            logException(e)
        }
    }

    fun restartApp() {
        try {
            val intent = Intent(context, StartActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            mActivity.startActivity(intent)
            mActivity.finish()
            // Ends the process right after the new task is launched, so nothing held in memory
            // carries over, and the dismiss call after restartApp is not reached.
            Runtime.getRuntime().exit(0)
        } catch (e: Exception) {
            logException(e)
        }
    }
}
