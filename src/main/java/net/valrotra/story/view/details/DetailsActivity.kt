/*
 * Shows one story's details screen. initArguments parses the story from the bundle's JSON,
 * prepareData sizes the header and wires the chapter list, tab bar and pager, and loadData asks
 * StoryRepository for chapters, with this activity as the EventCallback. Every method that reads
 * story depends on initArguments having set it first. An empty onSuccess renders the story through
 * showStory, while a local story that returns a longer chapter list adopts it and offers to
 * download the new chapters. onResume re-reads favorite state and the resume chapter from
 * StoryStore, and the inner DownloadDialog runs a full download and reports it through
 * DownloadCallback.
 */
package net.valrotra.story.view.details

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Layout
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager
import app.ads.AdsCoordinator
import app.binding2.MainLayoutBinding
import app.binding2.ProgressLabelBinding
import app.config.AppConfig
import net.valrotra.story.R
import event.DownloadListener
import callback.EventCallback
import app.font.FontManager
import app.rating.FanPagePrompt
import app.story.store.StoryStore
import app.story.sync.StoryRepository
import app.time.ViewVisibilityAnimator
import app.util.disableItemAnimator
import app.util.fromJson
import app.util.getScreenWidth
import app.util.dpIntToPx
import app.util.hide
import app.util.show
import app.util.isAccessibilityOff
import app.util.loadImage
import app.util.loadUrlInto
import app.util.logException
import app.util.postDelayedInt
import app.util.postDelayedLong
import app.util.scrollToPositionSafe
import app.util.setHtmlText
import app.util.showErrorToast
import app.util.showShortToast
import app.util.toJson
import app.util.formatCountString
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlin.math.roundToInt
import app.tab.OnTabSelectListener
import net.valrotra.core.view.base.BaseActivity
import net.valrotra.core.view.base.BaseDialog
import net.valrotra.story.model.Chap
import net.valrotra.story.model.Story
import net.valrotra.story.view.main.MainActivity
import net.valrotra.story.view.read.ReadActivity
import ui.guide.GuideView

// The names that this screen gives the views of main_layout.
private val MainLayoutBinding.imvBackground get() = bannerImage
private val MainLayoutBinding.imvAvatar get() = avatarImage
private val MainLayoutBinding.vAvatar get() = emptyLayout
private val MainLayoutBinding.tvTitle get() = titleText
private val MainLayoutBinding.tvInformation get() = subtitleText
private val MainLayoutBinding.vTop get() = headerLayout
private val MainLayoutBinding.tab get() = tabLayout
private val MainLayoutBinding.tvDesc get() = summaryText
private val MainLayoutBinding.rcvChap get() = listView
private val MainLayoutBinding.viewPage get() = viewPager
private val MainLayoutBinding.imvFavorite get() = favoriteIcon
private val MainLayoutBinding.btnDownload get() = logoImage
private val MainLayoutBinding.vHot get() = priceText
private val MainLayoutBinding.vNew get() = dateText
private val MainLayoutBinding.vFull get() = statusText
private val MainLayoutBinding.btnReport get() = shareIcon
private val MainLayoutBinding.tvStatus get() = labelView
private val MainLayoutBinding.imvView get() = leftIcon
private val MainLayoutBinding.tvView get() = countText
private val MainLayoutBinding.tvRating get() = authorText
private val MainLayoutBinding.vView get() = infoLayout
private val MainLayoutBinding.tvReadNow get() = contentText
private val MainLayoutBinding.btnReadNow get() = footerLayout
private val MainLayoutBinding.vStatus get() = loadingLayout

// TextView has setLines but no getLines, so the download dialog's `lines =` needs this form.
private var TextView.lines: Int
    get() = maxLines
    set(value) = setLines(value)

@SuppressLint("SetTextI18n", "WrongConstant", "NotifyDataSetChanged")
class DetailsActivity : BaseActivity(), EventCallback {

    // Set only in initArguments from KEY_STORY; any read before that throws
    // UninitializedPropertyAccessException. showStory, onSuccess and DownloadCallback later mutate
    // it in place (chapters, favorite flag, avatar).
    private lateinit var story: Story
    // True when the bundle carries KEY_BUNDLE_LOCAL. It hides the favorite, download and report
    // buttons, skips the history entry and the guide, suppresses the error view, and makes a
    // non-empty onSuccess compare chapter counts.
    private var isLocal = false
    // Created in prepareData; showStory and setupChapterList assume it exists, so neither may run
    // before prepareData.
    private lateinit var chapAdapter: ChapListAdapter
    // The chapter that the read-now button opens, with its index beside it. Both are assigned only
    // when the chapter list is non-empty, in the same block that installs the button's click
    // listener.
    private lateinit var chapReadNow: Chap
    private var chapReadIndex = 0

    // Every lazy view reads binding on first access, so none may be touched before getContentView
    // assigns it; initArguments already touches imvBackground and imvAvatar.
    private val imvBackground by lazy { binding.imvBackground }
    lateinit var binding: MainLayoutBinding

    private val imvAvatar by lazy { binding.imvAvatar }
    private val vAvatar by lazy { binding.vAvatar }
    private val tvTitle by lazy { binding.tvTitle }
    private val tvInformation by lazy { binding.tvInformation }
    private val vTop by lazy { binding.vTop }
    private val tabLayout by lazy { binding.tab }
    private val tvDesc by lazy { binding.tvDesc }
    private val rcvChap by lazy { binding.rcvChap }
    private val webView by lazy { binding.webView }
    private val viewPage by lazy { binding.viewPage }
    private val imvFavorite by lazy { binding.imvFavorite }
    private val btnDownload by lazy { binding.btnDownload }
    private val vHot by lazy { binding.vHot }
    private val vNew by lazy { binding.vNew }
    private val vFull by lazy { binding.vFull }
    private val btnReport by lazy { binding.btnReport }
    private val tvStatus by lazy { binding.tvStatus }
    private val imvView by lazy { binding.imvView }
    private val tvView by lazy { binding.tvView }
    private val tvRating by lazy { binding.tvRating }
    private val ratingBar by lazy { binding.ratingBar }
    private val vView by lazy { binding.vView }
    private val tvReadNow by lazy { binding.tvReadNow }
    private val btnReadNow by lazy { binding.btnReadNow }

    // Fills every view from story and wires the buttons. It runs on the first empty onSuccess and
    // again whenever a local story receives more chapters.
    private fun showStory() {
        setHtmlText(tvTitle, story.title)
        setHtmlText(tvInformation, story.genInformation())
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            tvDesc.justificationMode = Layout.JUSTIFICATION_MODE_INTER_WORD
        setHtmlText(tvDesc, story.desc + "<br><br><br>")
        if (story.label.isEmpty()) {
            hide(tvStatus)
        } else {
            show(tvStatus)
            // A label may pack text and color as "text<=>color"; e.g. "Hot<=>#FF0000" shows "Hot"
            // on red. Color.parseColor throws IllegalArgumentException for a color string it
            // cannot parse.
            val arrLabel = story.label.split("<=>")
            if (story.label.contains("<=>")) {
                tvStatus.text = arrLabel[0]
                tvStatus.bgColor = Color.parseColor(arrLabel[1])
            } else tvStatus.text = story.label
        }
        if (story.view.isEmpty()) {
            hide(vView)
        } else {
            show(vView)
            tvView.text = story.view.formatCountString()
        }
        // The two theme checks are independent; if neither matches, the icon keeps whatever the
        // layout set.
        if (AppConfig.state.isDarkMode())
            imvView.setImageResource(R.drawable.viewIconDark)
        if (AppConfig.state.isLightMode())
            imvView.setImageResource(R.drawable.viewIconLight)
        chapAdapter.setChaps(story.arrChapter)
        // Fast scrolling stays on only for lists of 100 chapters or more.
        if (chapAdapter.itemCount < 100) rcvChap.setFastScrollEnabled(false)
        if (story.rate.isEmpty()) {
            hide(ratingBar)
            hide(tvRating)
        } else {
            // The stored rate is halved; e.g. "7" gives 3.5, shown as "3.5", and roundToInt gives
            // 4 stars. The replace call turns a locale comma into a dot, and a non-numeric rate
            // throws NumberFormatException.
            val rate = story.rate.toFloat() / 2
            val text = String.format("%.1f", rate).replace(",", ".")
            ratingBar.setRating(rate.roundToInt())
            tvRating.text = "$text☆ - ${story.ratingCount.formatCountString()} lượt"
        }
        setupChapterList()
        imvFavorite.setOnClickListener { toggleFavorite() }
        btnDownload.setOnClickListener { showDownloadDialog(0) }
        btnReport.setOnClickListener { FanPagePrompt.showFanPageDialog(mActivity) }
        // Comments load from story.comment, falling back to story.link when comment is empty.
        if (AppConfig.state.useComment()) loadComments(webView, if (story.comment.isEmpty()) story.link else story.comment)
        // The three status checks are independent, so a status such as "HOT FULL" shows two
        // badges.
        if (story.status.uppercase().contains("FULL")) {
            show(vFull)
            vFull.setBackgroundResource(R.drawable.fullBadge)
        }
        if (story.status.uppercase().contains("HOT")) {
            show(vHot)
            vHot.setBackgroundResource(R.drawable.hotBadge)
        }
        if (story.status.uppercase().contains("NEW")) {
            show(vNew)
            vNew.setBackgroundResource(R.drawable.newBadge)
        }
        hide(binding.vStatus)
        if (!isLocal && isAccessibilityOff()) {
            // Shown only for online stories and only when isAccessibilityOff returns true; the
            // three targets are the buttons that local stories hide.
            GuideView(mActivity, "GUIDE_DETAILS", 3)
                .addTarget(imvFavorite, "Thêm vào kho truyện yêu thích")
                .addTarget(btnDownload, "Tải truyện đọc offline, không cần 4G/Wifi")
                .addTarget(btnReport, "Gửi ý kiến và báo lỗi cho admin").show()
        }
        // The read-now bar slides in after 666 ms; any exception from the animator is logged, not
        // thrown.
        postDelayedInt(666) {
            try {
                val animator = ViewVisibilityAnimator(btnReadNow)
                animator.addShowEffects(ViewVisibilityAnimator.AnimationEffect.SLIDE_BOTTOM_TO_IDE)
                animator.addHideEffects(ViewVisibilityAnimator.AnimationEffect.SLIDE_IDE_TO_BOTTOM)
                animator.show()
            } catch (e: Exception) {
                logException(e)
            }
        }

        // Hands the story to ReadActivity 200 ms later, so openRead can be called with only a
        // chapter index.
        postDelayedInt(200) {
            ReadActivity.prepareStory(story)
        }
    }

    // Flips the flag and updates the store, then lets refreshFavoriteState set the icon from what
    // the store reports rather than from the flag.
    private fun toggleFavorite() {
        if (!story.isFavorite) {
            story.isFavorite = true
            StoryStore.addFavorite(story)
            showShortToast("Đã thêm truyện vào kho truyện yêu thích")
        } else {
            story.isFavorite = false
            StoryStore.removeFavorite(story)
            showShortToast("Đã xóa truyện khỏi kho truyện yêu thích")
        }
        refreshFavoriteState()
    }

    // StoryStore decides the result: story.isFavorite is overwritten to match it, and the icon
    // follows. Failures are logged and leave the icon unchanged.
    private fun refreshFavoriteState() {
        try {
            if (StoryStore.isFavorite(story)) {
                imvFavorite.setImageResource(R.drawable.favoriteOn)
                story.isFavorite = true
            } else {
                imvFavorite.setImageResource(R.drawable.favoriteOff)
                story.isFavorite = false
            }
        } catch (e: Exception) {
            logException(e)
        }
    }

    // Chooses the resume chapter by matching the stored last-played link against the chapter
    // links. E.g. a match at chapter 5 scrolls there and offers to continue chapter 5; no match
    // leaves index 0 and the start-reading text. With no chapters yet, as when onResume runs
    // before loading finishes, it does nothing.
    private fun setupChapterList() {
        try {
            if (story.arrChapter.isNotEmpty()) {
                val lastLink = StoryStore.getLastPlayedChapLink(story)
                chapAdapter.setLastChap(lastLink)
                var index = 0
                for (i in story.arrChapter.indices) if (lastLink == story.arrChapter[i].link) {
                    index = i
                    break
                }
                scrollToPositionSafe(rcvChap, index)
                chapAdapter.notifyDataSetChanged()
                chapReadNow = story.arrChapter[index]
                chapReadIndex = index
                if (index == 0) tvReadNow.text = "Bắt đầu đọc truyện" else tvReadNow.text = "Đọc tiếp ${chapReadNow.title}"
                tvReadNow.setOnClickListener {
                    try {
                        var time = 0L
                        // If the pager is not already on page 1, it switches there and waits 300
                        // ms before opening the reader; otherwise the delay is 0.
                        if (viewPage.currentItem != 1) {
                            viewPage.currentItem = 1
                            time = 300
                        }
                        postDelayedLong(time) {
                            try {
                                // Saving first makes the next setupChapterList, on resume, point
                                // at this chapter.
                                StoryStore.saveLastPlayedChap(story, chapReadNow)
                                ReadActivity.openRead(mActivity, chapReadIndex)
                            } catch (e: Exception) {
                                logException(e)
                            }
                        }
                    } catch (e: Exception) {
                        logException(e)
                    }
                }
            }
        } catch (e: Exception) {
            logException(e)
        }
    }

    // newChaps is 0 for the plain download prompt; any other value switches the prompt to the
    // new-chapters message.
    private fun showDownloadDialog(newChaps: Int) = DownloadDialog(newChaps, mActivity).show()

    // Needs story already set. E.g. on a 1080 px wide screen where dpIntToPx(20) is 40, the header
    // is 540 px high and the avatar (540 - 40) * 100 / 140 = 357 px wide after integer division.
    override fun prepareData() {

        if (isLocal) {
            imvFavorite.visibility = View.GONE
            btnDownload.visibility = View.GONE
            btnReport.visibility = View.GONE
        }
        val width = getScreenWidth(mActivity)
        vTop.layoutParams.height = width / 2
        vAvatar.layoutParams.width = (width / 2 - dpIntToPx(20)) * 100 / 140

        // Only online stories are recorded in history.
        if (!isLocal) StoryStore.addHistory(story)

        // A tap on any chapter row saves it as last played and opens the reader at that row's
        // position.
        chapAdapter = ChapListAdapter(mActivity, object : ChapListAdapter.ChapClickListener {
            override fun onChapClick(chap: Chap, position: Int) {
                try {
                    StoryStore.saveLastPlayedChap(story, chap)
                    ReadActivity.openRead(mActivity, position)
                } catch (e: Exception) {
                    logException(e)
                }
            }
        })

        rcvChap.adapter = chapAdapter
        rcvChap.isNestedScrollingEnabled = false
        rcvChap.layoutManager = LinearLayoutManager(mActivity)
        rcvChap.setHasFixedSize(true)
        disableItemAnimator(rcvChap)
        tabLayout.typeface = FontManager.getTypeface()
        // Three titles for the pager's three pages; page 1 is the chapter list that the read-now
        // button switches to.
        tabLayout.setTabData(arrayOf("Giới Thiệu", "Chương Truyện", "Bình Luận"))
        tabLayout.setViewPager(viewPage)
        tabLayout.hideMsg(1)
        tabLayout.hideMsg(2)
        tabLayout.hideMsg(3)
        tabLayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {}
            // Reselecting a tab sets it again; a plain selection needs no action here.
            override fun onTabReselect(position: Int) {
                tabLayout.setCurrentTab(position)
            }
        })
        viewPage.setupAdapter()
        // Keeps the tab highlight in step when the pager is swiped.
        viewPage.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                tabLayout.setCurrentTab(position)
            }
        })
        // Registers the header, tab bar and pager with vNetwork, which loadData, onSuccess and
        // onError switch between loading, content and error.
        vNetwork.addViews(binding.vTop)
        vNetwork.addViews(binding.tab)
        vNetwork.addViews(binding.viewPage)
    }

    // The result arrives in onSuccess or onError on this activity.
    override fun loadData() {
        vNetwork.showLoading()
        StoryRepository.loadChapters(story, isLocal, this)
    }

    override fun getContentView(): View {
        binding = MainLayoutBinding.inflate(LayoutInflater.from(mActivity))
        return binding.root
    }

    // A local story keeps its current view on failure; only online stories show the error state.
    override fun onError(vararg why: Any) {
        if (!isLocal) vNetwork.showError()
    }

    override fun initArguments(bundle: Bundle?) {
        // Both the bundle and KEY_STORY are asserted non-null, so opening without them throws
        // NullPointerException.
        story = bundle!!.getString("KEY_STORY")!!.fromJson(Story::class.java)
        // The presence of the key decides, not its boolean value.
        isLocal = bundle.containsKey("KEY_BUNDLE_LOCAL")

        // Adds a Crashlytics breadcrumb naming the story, so crash reports show which details page
        // was open.
        FirebaseCrashlytics.getInstance().log("Details ${story.title}${story.link}")

        imvBackground.loadUrlInto(story.avatar)
        imvAvatar.loadImage(story.avatar)

        tvToolbar.text = getString(R.string.toolbarTitle)
    }

    fun loadComments(webview: WebView, postUrl: String) {
        val iframePlugin = "https://www.facebook.com/plugins/feedback.php?app_id=YOUR_FACEBOOK_APP_ID&href=$postUrl&locale=vi_VN&numposts=10&sdk=joey&version=v3.3"
        // A postUrl that is already a facebook.com address loads as is; anything else is passed as
        // href to the comment plugin page.
        val url = if (postUrl.contains("www.facebook.com")) postUrl else iframePlugin
        webview.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                // When a page whose URL marks a popup close with reload finishes, comments reload
                // with the same postUrl after 500 ms.
                if (url.contains("/plugins/close_popup.php?reload"))
                    postDelayedInt(500) { loadComments(webview, postUrl) }
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                super.onReceivedError(view, request, error)
                // On a load error, the WebView's content is replaced with a centered
                // connection-error message.
                view.loadDataWithBaseURL(null, "<div><p style=\"text-align:center\">Đã xảy ra lỗi kết nối sever</p><div>", "text/html", "utf-8", null)
            }

            // Pages on facebook.com hosts are not loaded inside the WebView
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // A request with no URL or host yields "", which returns false, so the WebView
                // loads it itself.
                val host: String = request?.url?.host ?: ""
                return host.contains("facebook.com")
            }
        }
        webview.settings.javaScriptEnabled = true
        webview.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        // Clearing the cache and using LOAD_NO_CACHE makes each call fetch the comments again.
        webview.clearCache(true)
        webview.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        webview.settings.builtInZoomControls = false
        webview.isHorizontalScrollBarEnabled = false
        webview.settings.mediaPlaybackRequiresUserGesture = false
        webview.setBackgroundColor(Color.TRANSPARENT)
        webview.loadUrl(url)
    }

    // Empty data is the first-load signal: render, then show content. With data, only a local
    // story reacts: data[0] is the fetched chapter list, and only a longer list counts; e.g. 120
    // stored and 125 fetched gives 5 new chapters, a re-render and a dialog naming 5. Online
    // stories with data are left as they are.
    override fun onSuccess(vararg data: Any) {
        if (data.isNotEmpty()) {
            if (isLocal) {
                var newChap = (data[0] as ArrayList<Chap>?)
                newChap?.let {
                    if (newChap.size > story.arrChapter.size) {
                        val newChaps = newChap.size - story.arrChapter.size
                        story.arrChapter = newChap
                        showStory()
                        showDownloadDialog(newChaps)
                    }
                }
            }
        } else {
            showStory()
            vNetwork.showContent()
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-reads the store each time the screen returns, so favorite changes and the last
        // chapter read elsewhere show up.
        refreshFavoriteState()
        setupChapterList()
    }


    // Inner class, so it reads and mutates the enclosing activity's story.
    inner class DownloadDialog(private val newChapters: Int, mActivity: BaseActivity) : BaseDialog(mActivity) {

        /**
         * Assigned in initLayout; the lazy progress views below read it.
         */
        lateinit var bindingDialogDownload: ProgressLabelBinding

        val tvProgress by lazy { bindingDialogDownload.tvProgress }
        val progressBar by lazy { bindingDialogDownload.progress }
        /**
         * Copied from story.avatar when OK is pressed and written back to story.avatar after a
         * successful download.
         */
        var avatarUrl = ""
            private set

        override fun initLayout(): View {
            bindingDialogDownload = ProgressLabelBinding.inflate(LayoutInflater.from(mActivity))
            return bindingDialogDownload.root
        }

        override fun initView() {
            tvTitle.text = story.title
            tvProgress.lines = 2
            tvProgress.text = "Bạn muốn tải về ?"
            if (newChapters != 0) tvProgress.text = "Đã tìm thấy có $newChapters chương mới, bạn có tải về không?"
            btnCancel.text = "Đóng"
            btnCancel.setOnClickListener { dismiss() }
            btnOK.text = "Tải về"
            btnOK.setOnClickListener {
                avatarUrl = story.avatar
                startDownload()
            }
        }

        /**
         * Locks the dialog and hides both buttons while loading; the retry button after a failure
         * calls this again.
         */
        private fun startDownload() {
            setCancelable(false)
            show(progressBar)
            hide(btnCancel)
            hide(btnOK)
            StoryRepository.loadAllChapters(mActivity, story, DownloadCallback(this@DetailsActivity))
        }

        /**
         * Each outcome replaces the dialog's buttons. On success, a done button opens the library
         * through MainActivity.openLibrary and finishes this activity; on failure, OK becomes a
         * retry.
         */
        inner class DownloadCallback(private val activity: DetailsActivity) : DownloadListener {
            override fun onResult(success: Boolean, message: String?) {
                if (success) {
                    // The story is added to downloads before its avatar is restored from
                    // avatarUrl.
                    StoryStore.addDownload(activity.story)

                    activity.story.avatar = avatarUrl
                    progressBar.visibility = View.INVISIBLE
                    progressBar.progress = progressBar.max
                    setHtmlText(tvProgress, "Đã tải xong, bạn vào <b>Kho Truyện</b> để đọc offline nhé!")
                    show(btnDone)
                    btnDone.text = "Vào Kho Truyện"
                    btnDone.setOnClickListener {
                        dismiss()
                        MainActivity.openLibrary()
                        mActivity.finish()
                    }
                    show(btnOK)
                    btnOK.text = "OK"
                    btnOK.setOnClickListener { dismiss() }
                } else {
                    progressBar.visibility = View.INVISIBLE
                    progressBar.progress = progressBar.max
                    setHtmlText(tvProgress, "Đã xảy ra lỗi tải xuống")
                    show(btnCancel)
                    btnCancel.setOnClickListener { dismiss() }
                    show(btnOK)
                    btnOK.text = "Tải Lại"
                    btnOK.setOnClickListener { startDownload() }
                }
            }

            /**
             * Sets max before progress and writes the count; e.g. 30 of 120 shows "Đang tải
             * 30/120". Once current reaches total the bar turns indeterminate, and this method
             * never turns that off.
             */
            override fun onProgress(current: Int, total: Int) {
                if (current == total) {
                    progressBar.isIndeterminate = true
                    setHtmlText(tvProgress, "Đang tải $current/$total")
                }
                progressBar.max = total
                progressBar.progress = current
                setHtmlText(tvProgress, "Đang tải $current/$total")
            }
        }
    }


    /**
     * Every launcher passes the story as JSON under KEY_STORY and shows ads after starting the
     * activity. Only start (a downloaded story) adds the local flag.
     */
    companion object Launcher {
        fun open(mActivity: BaseActivity, obj: Story) {
            val bundle = Bundle().apply {
                putString("KEY_STORY", obj.toJson())
            }
            mActivity.openActivity(DetailsActivity::class.java, bundle)
            AdsCoordinator.showAds(mActivity)
        }

        fun start(mActivity: BaseActivity, obj: Story) {
            val bundle = Bundle().apply {
                putString("KEY_STORY", obj.toJson())
                putBoolean("KEY_BUNDLE_LOCAL", true)
            }
            mActivity.openActivity(DetailsActivity::class.java, bundle)
            AdsCoordinator.showAds(mActivity)
        }

        /**
         * Same bundle as open; it differs only in launching through openActivityNoAnimation.
         */
        fun openDetailsInNewTask(mActivity: BaseActivity, obj: Story) {
            val bundle = Bundle().apply {
                putString("KEY_STORY", obj.toJson())
            }
            mActivity.openActivityNoAnimation(DetailsActivity::class.java, bundle)
            AdsCoordinator.showAds(mActivity)
        }
    }
}
