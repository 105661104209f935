/*
 * Runs the story player screen, which shows one story's cover, details and chapter list and the
 * controls that drive a separate PlayerService. The story to show is handed over through a static
 * field in the companion object, so there is no intent extra; initArguments reads it, lays out the
 * views, wires the MiniPlayer and all buttons, and only then does loadData ask StoryRepository for
 * chapters. That request reports back through onSuccess or onError, and onSuccess builds the
 * chapter adapter and sends the playlist to the service. Speed, pitch and sleep-timer changes are
 * saved or sent to PlayerService; chapter and timer updates come back through the MiniPlayer
 * listener.
 */
package net.valrotra.story.player

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import app.ads.AdsCoordinator
import callback.EventCallback
import app.binding2.PlayerBinding
import playback.PlaybackListener
import app.playback.StoryPrefs
import app.rating.FanPagePrompt
import app.story.store.StoryStore
import app.story.sync.StoryRepository
import app.util.announceAccessibility
import app.util.disableItemAnimator
import app.util.dpIntToPx
import app.util.formatHoursMinutes
import app.util.getAppContext
import app.util.getScreenHeight
import app.util.getScreenWidth
import app.util.hide
import app.util.hideSoftKeyboard
import app.util.isAccessibilityOff
import app.util.logAny
import app.util.logException
import app.util.makeInvisible
import app.util.postDelayedInt
import app.util.scrollToPositionSafe
import app.util.setHtmlText
import app.util.show
import app.util.showErrorToast
import app.util.showShortPlainToast
import app.util.showShortToast
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.android.exoplayer2.ui.DefaultTimeBar
import com.makeramen.roundedimageview.RoundedImageView
import fr.castorflex.android.circularprogressbar.CircularProgressBar
import kotlin.math.min
import net.valrotra.core.inappbilling.BillingDatabase
import net.valrotra.core.inappbilling.BillingVipDialog
import net.valrotra.core.view.base.BaseActivity
import net.valrotra.core.view.base.BaseDialog
import net.valrotra.core.view.comment.CommentView
import net.valrotra.core.view.comment.IOnGetCountComment
import net.valrotra.core.widget.PlayPauseView
import net.valrotra.core.widget.text.MyTextView
import net.valrotra.story.config.Config
import net.valrotra.story.database.api.response.SubsResponse
import net.valrotra.story.model.Chap
import net.valrotra.story.model.Story
import net.valrotra.story.view.main.MainActivity
import net.valrotra.story.widget.CenterLayoutManager
import ui.guide.GuideView
import net.valrotra.story.R
import net.valrotra.core.widget.NetworkView

// The names that this screen gives the parts of its layout, its network view and the VIP title.
private val PlayerBinding.tvTitle get() = chapterText
private val PlayerBinding.avatarLayout get() = contentLayout
private val PlayerBinding.imvFavorite get() = forwardIcon
private val PlayerBinding.btnReport get() = moreIcon
private val PlayerBinding.vCommentRoot get() = sideBar
private val PlayerBinding.tvComment get() = statusText
private val PlayerBinding.imvDownload get() = castIcon
private val PlayerBinding.imvComment get() = captionIcon
private val PlayerBinding.imvClock get() = volumeIcon
private val PlayerBinding.imvSettings get() = speedIcon
private val PlayerBinding.btnSubsNewChap get() = previousButton
private val PlayerBinding.progressSubsNewChap get() = loadingProgress
private val PlayerBinding.vControl get() = menuPanel
private val PlayerBinding.btnComment get() = footerPanel
private fun NetworkView.resetState() = showLoading()
private fun NetworkView.hideLoading() = showContent()
private fun NetworkView.showNoConnection() = showError()
private val BillingDatabase.titleVip get() = getTitleVip()
private fun ChapterAdapter.getPendingTitles() = pendingTitles

/**
 * Implements EventCallback so that StoryRepository.loadChapters can report chapters to onSuccess
 * or a failure to onError.
 */
@SuppressLint("SetTextI18n")
class PlayerActivity : BaseActivity(), EventCallback {

    companion object {
        /**
         * Shared by every instance and by the nested callbacks. start sets it before the screen
         * opens, and initArguments falls back to the last played story from StoryPrefs when it is
         * null.
         */
        private var currentStory: Story? = null

        /**
         * The bundle stays empty because the story travels through currentStory, so that field
         * must be set before openActivity runs.
         */
        fun start(mActivity: BaseActivity, story: Story?) {
            val bundle = Bundle()
            currentStory = story
            mActivity.openActivity(PlayerActivity::class.java, bundle)
            AdsCoordinator.showAds(mActivity)
        }

        /**
         * Same hand-over as start, but opens without the transition animation and tags the ad
         * request "CLICK_PUSH" with false as the flag.
         */
        fun startWithoutAnimation(mActivity: BaseActivity, story: Story?) {
            val bundle = Bundle()
            currentStory = story
            mActivity.openActivityNoAnimation(PlayerActivity::class.java, bundle)
            AdsCoordinator.showAdsWithTag(mActivity, false, "CLICK_PUSH")
        }
    }

    /**
     * Stays null until onSuccess builds it, so every use outside onSuccess goes through a null
     * check or a safe call.
     */
    private var chapterAdapter: ChapterAdapter? = null


    /**
     * Last sleep-timer value in seconds reported by the MiniPlayer listener; onTimerChanged
     * compares against it to skip repeated values.
     */
    private var timerSeconds = 0


    private var miniPlayer: MiniPlayer? = null


    private var config: Config? = null


    private var commentView: CommentView? = null
    /**
     * Shared by openComment and slideOutComment, so an open and a close animation can never run on
     * the comment card at the same time.
     */
    private var isSlideAnimating = false
    /**
     * True while the user drags the timer seek bar, so that service updates don't move the thumb
     * out from under their finger.
     */
    private var isTimerTracking = false
    private val SLIDE_DURATION = 500L
    /**
     * Each seek bar step is this many minutes. With a max of 36 steps, the bar covers 36 × 5 = 180
     * minutes.
     */
    private val TIMER_STEP_MINUTES = 5

    lateinit var binding: PlayerBinding

    private val imgBackground: ImageView by lazy { binding.rewindIcon }
    private val txtTitle: MyTextView by lazy { binding.tvTitle }
    private val rvChapters: RecyclerView by lazy { binding.itemList }
    private val avatarImage: RoundedImageView by lazy { binding.coverImage }
    private val avatarLayout: RelativeLayout by lazy { binding.avatarLayout }
    private val scrollView: ScrollView by lazy { binding.scrollContainer }
    private val txtInformation: MyTextView by lazy { binding.positionText }
    private val txtDesc: MyTextView by lazy { binding.durationText }
    private val txtPosition: MyTextView by lazy { binding.speedText }
    private val timeBar: DefaultTimeBar by lazy { binding.timeBar }
    private val txtDuration: MyTextView by lazy { binding.qualityText }
    private val previousChapterButton: ImageView by lazy { binding.nextButton }
    private val playPauseButton: PlayPauseView by lazy { binding.playPauseButton }
    private val progressBar: CircularProgressBar by lazy { binding.progressIndicator }
    private val nextChapterButton: ImageView by lazy { binding.closeButton }
    private val forwardButton: MyTextView by lazy { binding.titleText }
    private val rewindButton: MyTextView by lazy { binding.subtitleText }
    private val timerSeekBar: SeekBar by lazy { binding.volumeSeekBar }
    private val timerLayout: LinearLayout by lazy { binding.extraPanel }
    private val timerPanel: RelativeLayout by lazy { binding.overlayLayout }
    private val speedLayout: LinearLayout by lazy { binding.volumePanel }
    private val speedSeekBar: SeekBar by lazy { binding.brightnessSeekBar }
    private val pitchSeekBar: SeekBar by lazy { binding.seekBar }
    private val speedBarLayout: RelativeLayout by lazy { binding.backgroundLayout }
    private val speedTextCustom: MyTextView by lazy { binding.errorText }
    private val pitchTextCustom: MyTextView by lazy { binding.remainingText }
    private val resetButton: MyTextView by lazy { binding.timeText }
    private val favoriteImage: ImageView by lazy { binding.imvFavorite }
    private val vipButton: LinearLayout by lazy { binding.shufflePanel }
    private val vipIcon: ImageView by lazy { binding.favoriteIcon }
    private val txtVip: MyTextView by lazy { binding.queueText }
    private val downloadButton: LinearLayout by lazy { binding.headerPanel }
    private val favoriteButton: LinearLayout by lazy { binding.bottomPanel }
    private val timerButton: LinearLayout by lazy { binding.repeatPanel }
    private val timerText: MyTextView by lazy { binding.subtitleLabel }
    private val reportButton: ImageView by lazy { binding.btnReport }
    private val timerTextTop: MyTextView by lazy { binding.bufferText }

    /**
     * Runs the timer, favourite and description setup. bindInfo dereferences currentStory, so it
     * relies on initArguments having found a story.
     */
    override fun prepareData() {
        super.prepareData()
        setupTimerSeek()
        updateFavoriteIcon()
        bindInfo()
    }

    /**
     * Shows the loading state first; onSuccess or onError later replaces it. The second argument
     * chooses the downloaded-story path in the repository.
     */
    override fun loadData() {
        vNetwork.resetState()
        StoryRepository.loadChapters(currentStory!!, currentStory!!.isDownload, this)
    }

    override fun getContentView(): View {
        binding = PlayerBinding.inflate(LayoutInflater.from(mActivity))
        return binding.root
    }

    private fun setupTimerSeek() {
        timerPanel.setOnClickListener { timerPanel.hide() }
        // An empty listener makes this view consume taps, so they don't reach the hide listener
        // set on timerPanel.
        timerLayout.setOnClickListener { }
        timerSeekBar.max = 36
        // Turns stored seconds into steps using integer division. For example, 1500 s gives 1500 /
        // 5 / 60 = 5, and 1799 s also gives 5 because the remainder is dropped.
        timerSeekBar.progress = timerSeconds / TIMER_STEP_MINUTES / 60

        timerSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only user drags update the label here, because onTimerChanged writes the label
                // itself when it moves the bar from code.
                if (fromUser) {
                    val seconds = seekBar.progress * TIMER_STEP_MINUTES * 60
                    timerTextTop.text = formatHoursMinutes(seconds)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                isTimerTracking = true
            }

            // The timer is sent to the service only when the drag ends, as progress × 300 seconds.
            // Step 4 gives 1200 s, and step 0 sends 0.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                isTimerTracking = false
                val seconds = seekBar.progress * TIMER_STEP_MINUTES * 60
                PlayerService.sendTimerEnd(mActivity, seconds)
            }
        })
    }

    /**
     * The keyboard is hidden even when a slide is already running. Only the animation is skipped
     * then.
     */
    private fun slideOutComment() {
        hideSoftKeyboard(mActivity)
        if (isSlideAnimating) return
        isSlideAnimating = true

        // The comment root is hidden in onEnd, after the card has slid away, so the slide stays
        // visible while it plays.
        YoYo.with(Techniques.SlideOutDown).duration(SLIDE_DURATION)
            .onEnd { isSlideAnimating = false; binding.vCommentRoot.hide() }
            .playOn(binding.infoCard)
    }

    private fun loadCommentCount() {
        // The count is fetched by story link. The result is posted after a 500 ms delay and shown
        // only when the returned string is not empty, and any exception inside the posted block is
        // caught and dropped.
        CommentView.getCountComment(currentStory!!.link, object : IOnGetCountComment {
            override fun onComplete(value: String) {
                postDelayedInt(500) {
                    try {
                        if (value.length > 0) {
                            binding.tvComment.text = value
                            // onStart makes the label visible as the bounce begins, so it first
                            // appears animated and not as a sudden change.
                            YoYo.with(Techniques.BounceIn).duration(600)
                                .onStart {
                                    binding.tvComment.show()
                                }
                                .playOn(binding.tvComment)
                        }
                    } catch (e: Exception) {
                    }
                }
            }
        })
    }

    private fun bindInfo() {
        setHtmlText(txtInformation, currentStory!!.genInformation())
        setHtmlText(txtDesc, currentStory!!.desc)
    }

    /**
     * Reads the favourite state from StoryStore and overwrites the story's isFavorite flag with
     * it, so toggleFavorite later flips the stored state and not a stale one.
     */
    private fun updateFavoriteIcon() {
        if (currentStory != null) {
            if (StoryStore.isFavorite(currentStory!!)) {
                favoriteImage.setImageResource(R.drawable.favoriteOn)
                currentStory!!.isFavorite = true
            } else {
                favoriteImage.setImageResource(R.drawable.favoriteOff)
                currentStory!!.isFavorite = false
            }
        }
    }

    /**
     * The VIP button appears only when the VIP feature is active. The dialog's dismiss listener
     * calls refreshVipState, so the label follows any purchase made in the dialog.
     */
    private fun setupVipButton() {
        if (BillingDatabase.isActiveFuncVip()) {
            vipButton.show()
            vipButton.setOnClickListener { VipDialog(this, mActivity).show() }
            refreshVipState()
        } else {
            vipButton.hide()
        }
    }

    private fun showGuides() {
        // Guides are shown only when isAccessibilityOff returns true.
        if (!isAccessibilityOff()) return

        val guideRead = GuideView(mActivity, "GUIDE_READ", 3)
        val needRead = guideRead.canShow()
        // A trial hint is needed only when VIP is offered and the user is not VIP yet.
        val needVipTrial = BillingDatabase.isActiveFuncVip() && !BillingDatabase.isVip()

        // The reading guide comes first, and the VIP target is put at its front when needed. The
        // standalone "GUIDE_VIP" guide runs only when the reading guide can't show.
        when {
            needRead -> {
                if (needVipTrial) {
                    guideRead.addTarget(vipButton, "Đăng ký vip\nKhông hiển thị quảng cáo\nTải truyện nghe offline không cần wifi/4G\nBình luận đặc biệt", true)
                }
                guideRead.addTarget(binding.imvDownload, "Tải truyện về nghe offline\nkhông cần 4G/Wifi", true)
                    .addTarget(binding.imvComment, "Bình luận và trờ chuyện", true)
                    .addTarget(binding.imvFavorite, "Thêm vào kho truyện yêu thích", true)
                    .addTarget(binding.imvClock, "Hẹn giờ tự động tắt nghe truyện", true)
                    .addTarget(binding.imvSettings, "Cài đặt tốc độ và chất giọng đọc truyện", true)
                    .addTarget(binding.btnReport, "Gửi ý kiến và thông báo lỗi truyện", false)
                    .addTarget(binding.btnSubsNewChap, "Đăng ký nhận thông báo có chương mới", false)
                    .withSkipButton().showDelayed(1000)
            }
            needVipTrial -> {
                GuideView(mActivity, "GUIDE_VIP", 365)
                    .addTarget(vipButton, "Đăng ký vip\nKhông hiển thị quảng cáo\nTải truyện nghe offline không cần wifi/4G\nBình luận đặc biệt", true)
                    .showDelayed(1000)
            }
        }
    }

    private fun setupSettingsPanel() {
        try {
            // Loads the saved values into the bars before the listeners exist, so the labels are
            // set directly by applySettingsValues and not through a listener.
            applySettingsValues()
            speedLayout.show()

            speedLayout.setOnClickListener {
                // Tapping the speed row toggles the slider block between VISIBLE and GONE.
                speedBarLayout.visibility = if (speedBarLayout.visibility == android.view.View.VISIBLE) android.view.View.GONE else android.view.View.VISIBLE
            }

            speedSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {

                    // Speed is stored as tenths. Progress 15 shows "1.5x", and the same integer is
                    // saved on release.
                    val speedUI = progress / 10.0f
                    speedTextCustom.text = "Tốc độ : ${speedUI}x"
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                }

                // The value is saved per story link before sendChangeSettings, so PlayerService
                // can read the new setting from StoryPrefs when it is told to.
                override fun onStopTrackingTouch(seekBar: SeekBar) {

                    val progress = seekBar.progress

                    StoryPrefs.saveSpeed(
                        currentStory!!.link,
                        progress
                    )
                    PlayerService.sendChangeSettings(
                        mActivity
                    )
                }
            })

            pitchSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // Pitch is stored as hundredths. Progress 100 shows 1.0 and 85 shows 0.85.
                    val pitchUI = progress / 100.0f
                    pitchTextCustom.text = "Chất giọng : ${pitchUI} pit"
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    val pitch = seekBar.progress

                    StoryPrefs.savePitch(
                        currentStory!!.link,
                        pitch
                    )
                    PlayerService.sendChangeSettings(
                        mActivity
                    )
                }
            })

            // Clears both saved values for this story, reloads the bars and labels from the
            // defaults StoryPrefs now returns, and then tells the service to apply them.
            resetButton.setOnClickListener {
                StoryPrefs.resetSpeed(
                    currentStory!!.link
                )

                StoryPrefs.resetPitch(
                    currentStory!!.link
                )

                applySettingsValues()

                PlayerService.sendChangeSettings(
                    mActivity
                )
            }

        } catch (e: Exception) {
            logException(e)
        }
    }


    private fun setupSubscribeButton() {
        binding.btnSubsNewChap.show()

        // The icon shows subscribed when the story's flag is set or StoryStore reports a new
        // chapter for it.
        if (currentStory!!.isSubsNewChap || StoryStore.hasNewChapter(currentStory!!)) {
            binding.btnSubsNewChap.setImageResource(R.drawable.subsOn)
        } else
            binding.btnSubsNewChap.setImageResource(R.drawable.subsOff)


        binding.btnSubsNewChap.setOnClickListener {
            if (currentStory == null) return@setOnClickListener

            PopupMenu(mActivity, binding.btnSubsNewChap).apply {
                // The menu item ids carry the choice. Id 0 subscribes, so checkNewChapters gets
                // true only for the first entry and false for the cancel entry.
                menu.add(0, 0, 0, "Đăng ký nhận thông báo")
                menu.add(1, 1, 0, "Hủy nhận thông báo")
                setOnMenuItemClickListener { item ->
                    StoryRepository.checkNewChapters(currentStory!!, item.itemId == 0, SubsCallback(this@PlayerActivity))
                    true
                }
                show()
            }
        }
    }

    private fun refreshVipState() {
        if (BillingDatabase.isVip()) {
            vipIcon.setImageResource(R.drawable.vipActive)
            // The word "Vip" is removed from the plan title and the spaces around it are trimmed,
            // so only the rest of the title shows next to the icon.
            txtVip.text = BillingDatabase.titleVip.replace("Vip", "").trim()
        } else {
            vipIcon.setImageResource(R.drawable.vipInactive)
            txtVip.text = "Đăng ký"
        }
    }

    private fun applySettingsValues() {
        try {
            val speed = StoryPrefs.getSpeed(currentStory!!.link)
            speedTextCustom.text = "Tốc độ : ${speed / 10.0f}x"
            // Setting progress fires the speed listener, which writes the same label again once it
            // is attached. This keeps the label and the bar in step after a reset.
            speedSeekBar.progress = speed

            val pitch = StoryPrefs.getPitch(currentStory!!.link)
            pitchTextCustom.text = "Chất giọng : ${pitch / 100.0f} pit"
            pitchSeekBar.progress = pitch

        } catch (e: Exception) {
            logException(e)
        }
    }

    private fun onDownloadClick() {
        // When config is null the check is false, so downloads are allowed. Only an explicit
        // VIP-only config blocks users who are not VIP.
        if (config?.activeDownloadOnlyVip == true && !BillingDatabase.isVip()) {
            showShortPlainToast("Vui lòng đăng ký Vip, để sử dụng tính năng tải truyện nghe offline")
        } else {
            // Download selection is handled by the adapter's edit mode. Nothing happens when the
            // adapter hasn't been built yet.
            chapterAdapter?.toggleEditMode()
        }
    }

    private fun toggleFavorite() {
        val story = currentStory!!
        // The flag, the store and the icon are all flipped together, and the flag must match the
        // store for the next tap to go the right way.
        if (!story.isFavorite) {
            story.isFavorite = true
            showErrorToast("Đã thêm vào kho truyện yêu thích")
            StoryStore.addFavorite(story)
            favoriteImage.setImageResource(R.drawable.favoriteOn)
        } else {
            story.isFavorite = false
            showShortToast("Đã xóa khỏi kho truyện")
            StoryStore.removeFavorite(story)
            favoriteImage.setImageResource(R.drawable.favoriteOff)
        }
    }

    private fun openComment() {
        try {
            if (isSlideAnimating) return
            // Set before the view is built, so a second tap during the slide-in is ignored.
            isSlideAnimating = true

            // The comment view is built once and reused on later opens.
            if (commentView == null) {
                commentView = CommentView(mActivity, currentStory!!.link, currentStory!!.title)
                commentView!!.initView()
                commentView!!.initData()
                // Added to the card only once. Later opens only slide the existing card in again.
                binding.infoCard.addView(commentView!!.binding.root, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            }

            binding.vCommentRoot.show()
            // A tap on the dimmed root outside the card closes the comments.
            binding.vCommentRoot.setOnClickListener { slideOutComment() }
            // An empty listener makes the card consume taps, so taps inside it don't reach the
            // root's close listener.
            binding.infoCard.setOnClickListener { }
            YoYo.with(Techniques.SlideInUp).duration(SLIDE_DURATION)
                .onEnd { isSlideAnimating = false }
                .playOn(binding.infoCard)

        } catch (e: Exception) {
            logException(e)
        }
    }

    /**
     * There are two paths. For a downloaded story that gets online chapter data, newer chapters
     * are merged in and the method returns without building the list. Otherwise the list and
     * adapter are set up below.
     */
    override fun onSuccess(vararg data: Any) {
        if (data.isNotEmpty() && currentStory!!.isDownload) {
            try {
                // Merge chapters that appeared online since the story was downloaded
                val list = data[0] as ArrayList<Chap>
                val size = currentStory!!.arrChapter.size
                // Only a longer online list adds anything. When the counts match or the online
                // list is shorter, newCount is 0 or less and nothing changes.
                val newCount = list.size - size
                if (newCount > 0) {
                    val newChapters = ArrayList<Chap>()
                    // Appends the online chapters past the stored ones, in order. With 5 online and
                    // 3 stored, newCount is 2, and list[3] is appended before list[4].
                    for (i in 0 until newCount) {
                        val chap = list[size + i]
                        currentStory!!.arrChapter.add(chap)
                        newChapters.add(chap)
                    }
                    // After the append, arrChapter has as many entries as list, so list[i] is
                    // always in range. Every chapter, old and new, gets its online link from the
                    // matching position.
                    for (i in currentStory!!.arrChapter.indices) {
                        currentStory!!.arrChapter[i].linkOnline = list[i].link
                    }
                    StoryStore.addDownload(currentStory!!)
                    chapterAdapter?.addChapters(newChapters)

                    // The playlist is sent again only when the service is playing this story, so
                    // it learns about the appended chapters. The saved position is reloaded first
                    // so playback keeps its place.
                    if (PlayerService.getCurrentLink() == currentStory!!.link) {
                        currentStory!!.position = StoryPrefs.getPosition(currentStory!!)
                        StoryPrefs.saveLastPlayed(currentStory!!)
                        PlayerService.sendPlaylist(getAppContext())
                    }
                }
            } catch (e: Exception) {
                logException(e)
            }
            return
        }

        // Download flags and file links are copied from the stored downloaded copy, by index.
        // Indexes at or past the stored copy's size are skipped, and so are chapters it doesn't
        // mark as downloaded.
        val localStory = StoryStore.findDownloaded(currentStory!!)
        if (localStory != null) {
            val localSize = localStory.arrChapter.size
            for (i in 0 until currentStory!!.arrChapter.size) {
                if (i < localSize && localStory.arrChapter[i].isDownload) {
                    currentStory!!.arrChapter[i].isDownload = true
                    currentStory!!.arrChapter[i].link = localStory.arrChapter[i].link
                    currentStory!!.arrChapter[i].linkOnline = localStory.arrChapter[i].linkOnline
                }
            }
        }

        reportButton.show()
        vNetwork.hideLoading()
        StoryPrefs.saveLastPlayed(currentStory!!)

        val layoutManager = CenterLayoutManager(mActivity)
        rvChapters.layoutManager = layoutManager

        chapterAdapter = ChapterAdapter(mActivity, currentStory!!, object : ChapterAdapter.OnChapterActionListener {
            override fun onChapterSelected(index: Int) {
                // The toast is only a warning. The chapter change is sent either way, and the
                // service then streams that chapter online.
                if (currentStory!!.isDownload && !currentStory!!.arrChapter[index].isDownload) {
                    showShortToast("Bạn đang nghe online. Bạn chưa tải chap này")
                }
                PlayerService.sendChange(mActivity, index)
            }

            override fun onOpenLibrary() {
                // Opens the library in MainActivity and closes this screen.
                MainActivity.openLibrary()
                mActivity.finish()
            }
        })

        // The adapter gets the saved position before it is attached, so the first layout already
        // marks the playing chapter.
        chapterAdapter!!.setPlayingPosition(currentStory!!.position)
        rvChapters.adapter = chapterAdapter
        rvChapters.scrollToPositionSafe(currentStory!!.position, false)
        rvChapters.disableItemAnimator()
        // The playlist is sent after the adapter exists, so chapter-change updates from the
        // MiniPlayer find an adapter to update.
        PlayerService.sendPlaylist(mActivity)
        showGuides()
        // The subscribe button is set up only once chapters have loaded, so it stays out of view
        // on a failed load.
        setupSubscribeButton()
    }

    override fun onBackPressed() {
        // Back is handled in priority order: close the timer panel, then the comments, then
        // confirm leaving while downloads are pending, and only then leave the screen.
        when {
            timerPanel.visibility == android.view.View.VISIBLE -> timerPanel.visibility = android.view.View.GONE
            binding.vCommentRoot.visibility == android.view.View.VISIBLE -> {
                // When commentView.backPress() returns true, the comment view has used the press
                // itself and the card stays open.
                if (commentView == null || !commentView!!.backPress()) slideOutComment()
            }

            chapterAdapter != null && chapterAdapter!!.hasDownloadingOrWaiting() -> {
                object : BaseDialog(mActivity) {
                    override fun initView() {
                        tvTitle.text = "Thông Báo"
                        // The message lists the adapter's pending chapter titles, so the user sees
                        // which downloads leaving would stop.
                        tvMessage.text = "Thoát ra sẽ dừng tải truyện?\n\nĐang tải:${chapterAdapter?.getPendingTitles()}"
                        btnCancel.text = "Đóng"
                        btnOK.text = "Thoát"
                        btnOK.setOnClickListener {
                            superBackPressed()
                            dismiss()
                        }
                    }
                }.show()
            }

            else -> super.onBackPressed()
        }
    }

    /**
     * Lets the anonymous dialog call the base back handling, skipping the pending-download check
     * in onBackPressed that showed it.
     */
    fun superBackPressed() {
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the adapter's download work and the comment view when the screen is destroyed.
        if (chapterAdapter != null) chapterAdapter!!.releaseDownload()
        commentView?.release()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
    }

    override fun onError(vararg why: Any) {
        try {
            // Downloaded stories can still play from their stored chapters, so the no-connection
            // view is shown only for stories streamed online.
            if (!currentStory!!.isDownload) {
                vNetwork.showNoConnection()
            }
        } catch (e: Exception) {
            logException(e)
        }
    }

    override fun initArguments(bundle: Bundle?) {
        // Opened with no story handed over, the screen resumes the last played one. When there
        // isn't one, it finishes and returns before any view setup.
        if (currentStory == null) {
            currentStory = StoryPrefs.getLastPlayed()
            if (currentStory == null) { finish(); return }
        } else {
            // A story handed over through start gets its saved position and becomes the last
            // played one.
            currentStory!!.position = StoryPrefs.getPosition(currentStory!!)
            StoryPrefs.saveLastPlayed(currentStory!!)
        }

        if (!currentStory!!.isDownload) {
            // Only online stories are added to history here.
            StoryStore.addHistory(currentStory!!)
        }

        logAny(currentStory!!)

        txtTitle.text = currentStory!!.title
        val screenWidth = getScreenWidth(mActivity)
        val screenHeight = getScreenHeight(mActivity)
        avatarLayout.layoutParams.apply {
            // The cover keeps a 100:140 width-to-height ratio inside half the screen less 20 dp.
            // On a 1080 px-wide screen with 20 dp = 60 px, width = (540 − 60) × 100 / 140 = 342
            // and height = 1080 / 2.3 = 469.
            height = (screenWidth / 2.3).toInt()
            width = ((screenWidth / 2) - dpIntToPx(20)) * 100 / 140
        }
        binding.infoCard.layoutParams.apply {
            // The shorter screen side is used so the card fits in either orientation. For 1080 ×
            // 2340 with 20 dp = 60 px, the card is 1404 px high and 1020 px wide.
            height = (min(screenWidth, screenHeight) * 1.3).toInt()
            width = min(screenWidth, screenHeight) - dpIntToPx(20)
        }

        // MiniPlayer drives the playback controls and reports chapter and timer changes through
        // the listener set next. The null argument leaves that slot without a view.
        miniPlayer = MiniPlayer(
            mActivity,
            avatarImage,
            imgBackground,
            txtTitle,
            txtPosition,
            txtDuration,
            timeBar,
            playPauseButton,
            nextChapterButton,
            previousChapterButton,
            progressBar,
            null,
            forwardButton,
            rewindButton
        )

        miniPlayer!!.setListener(object : PlaybackListener {
            // The list follows the service's playing chapter, and an exception during the scroll
            // is logged.
            override fun onChapterChanged(index: Int) {
                try {
                    rvChapters.scrollToPositionSafe(index, false)
                    chapterAdapter?.setPlayingPosition(index)
                } catch (e: Exception) {
                    logException(e)
                }
            }

            override fun onTimerChanged(seconds: Int) {
                // Repeated values return early. While the user is dragging, the new value is still
                // recorded but the views are left alone.
                if (timerSeconds == seconds) return
                timerSeconds = seconds
                if (isTimerTracking) return

                val text = formatHoursMinutes(timerSeconds)
                val progressStep = timerSeconds / TIMER_STEP_MINUTES / 60

                // The bar is moved only while the timer panel is hidden, so it doesn't jump under
                // the user while the panel is open.
                if (timerPanel.visibility != android.view.View.VISIBLE) {
                    timerSeekBar.progress = progressStep
                }
                timerTextTop.text = text
                when {
                    timerSeconds > 1 -> timerText.text = text
                    // At one second left, "00:01" stays for a second and then the label goes back
                    // to its idle text. A value above 1 shows the formatted time.
                    timerSeconds == 1 -> {
                        timerText.text = "00:01"
                        postDelayedInt(1000) { timerText.text = "Hẹn giờ" }
                    }

                    timerSeconds == 0 -> timerText.text = "Hẹn giờ"
                }
            }
        })

        vNetwork.setTextColorWhite()
        // These views are registered with the network view, which swaps them with its loading and
        // error states.
        vNetwork.addViews(avatarLayout, scrollView, binding.vControl)
        setupSettingsPanel()
        setupVipButton()
        binding.artworkView.setOnClickListener { onBackPressed() }
        downloadButton.setOnClickListener { onDownloadClick() }
        timerButton.setOnClickListener { timerPanel.show() }
        favoriteButton.setOnClickListener { toggleFavorite() }
        reportButton.setOnClickListener { FanPagePrompt.showFanPageDialog(mActivity) }
        loadCommentCount()
        binding.btnComment.setOnClickListener { openComment() }

        config = StoryStore.getConfig()
        // When the config enables it and the service is playing a different story, the service is
        // stopped so this story starts fresh.
        if (config != null && config!!.activeResetService) {
            if (PlayerService.getCurrentLink() != currentStory!!.link) {
                PlayerService.stopPlayerService(mActivity)
            }
        }

        binding.tvTitle.announceAccessibility(
            "Đang nghe truyện ${currentStory!!.title}"
        )
    }

    /**
     * Refreshes the VIP label on the owning activity whenever the billing dialog is dismissed.
     */
    internal class VipDialog(private val activity: PlayerActivity, context: BaseActivity) : BillingVipDialog(context) {
        override fun initView() {
            setOnDismissListener { activity.refreshVipState() }
            super.initView()
        }
    }

    /**
     * Receives the result of a subscribe or unsubscribe request and swaps the button with a
     * progress spinner while it runs.
     */
    internal class SubsCallback(private val activity: PlayerActivity) : StoryRepository.SubscribeListener {
        override fun onStart() {
            try {
                // makeInvisible keeps the button's space in the layout, so the spinner takes its
                // place without shifting other views.
                activity.binding.btnSubsNewChap.makeInvisible()
                activity.binding.progressSubsNewChap.show()
            } catch (e: Exception) {
                logException(e)
            }
        }

        override fun onSuccess(response: SubsResponse) {
            try {
                showErrorToast(response.message)
                activity.binding.btnSubsNewChap.show()
                activity.binding.progressSubsNewChap.makeInvisible()
                if (response.subs) {
                    activity.binding.btnSubsNewChap.setImageResource(R.drawable.subsOn)
                } else {
                    activity.binding.btnSubsNewChap.setImageResource(R.drawable.subsOff)
                }
                // Writes the server's answer to the shared currentStory and to StoryStore, so
                // setupSubscribeButton shows the same state the next time it runs.
                currentStory!!.isSubsNewChap = response.subs
                StoryStore.setHasNewChapter(currentStory!!, response.subs)
            } catch (e: Exception) {
                logException(e)
            }
        }

        override fun onError() {
            try {
                // On failure the button comes back unchanged and the saved subscription state is
                // left as it was.
                activity.binding.btnSubsNewChap.show()
                activity.binding.progressSubsNewChap.makeInvisible()
                showErrorToast("Đã xảy ra lồi")
            } catch (e: Exception) {
                logException(e)
            }
        }
    }
}
