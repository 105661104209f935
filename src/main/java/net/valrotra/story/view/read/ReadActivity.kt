package net.valrotra.story.view.read

import android.graphics.Typeface
import android.os.Bundle
import android.speech.tts.Voice
import android.text.StaticLayout
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import app.ads.AdsCoordinator
import app.font.FontManager
import app.story.store.StoryStore
import app.story.sync.StoryRepository
import app.util.hide
import app.util.isAccessibilityOff
import app.util.isServiceRunning
import app.util.parseColorString
import app.util.setTextColorValue
import app.util.setViewBackgroundColor
import app.util.show
import app.util.showErrorToast
import callback.EventCallback
import net.valrotra.core.view.base.BaseActivity
import net.valrotra.core.widget.viewpager.MyViewPager
import net.valrotra.story.R
import net.valrotra.story.config.Const
import net.valrotra.story.model.Chap
import net.valrotra.story.model.Story
import net.valrotra.story.view.read.bubble.BubbleReadService
import net.valrotra.story.view.read.tts.TtsPlayer
import org.greenrobot.eventbus.Subscribe
import speech.PlaybackListener
import speech.TtsSettings
import ui.guide.GuideView

/**
 * Reads a story's chapters: the chapter's text laid out by the reading settings (changed in
 * [ReadSettingsDialog]), previous and next chapter, read-aloud with its controls and the bubble reader.
 * The story comes from [prepareStory], the chapter from [openRead].
 */
class ReadActivity : BaseActivity(), PlaybackListener {

    companion object {
        private var preparedStory: Story? = null

        fun prepareStory(story: Story) {
            preparedStory = story
        }

        fun openRead(activity: BaseActivity, chapIndex: Int) {
            activity.openActivity(ReadActivity::class.java, Bundle().apply { putInt(Const.KEY_POSITION, chapIndex) })
        }
    }

    private lateinit var story: Story
    private lateinit var chap: Chap
    private var chapIndex = 0
    private var chaptersRead = 0
    private var tts: TtsPlayer? = null
    private var voices = ArrayList<Voice>()
    private val timerMinutes = intArrayOf(0, 15, 30, 60)

    private val settings by lazy { StoryStore.getSettings() }
    private val typeface: Typeface get() {
        return when (settings.fontFamily) {
            0 -> Typeface.SANS_SERIF
            1 -> Typeface.SERIF
            2 -> Typeface.MONOSPACE
            3 -> Typeface.DEFAULT
            else -> FontManager.regularFont
        }
    }

    private val tvContent: TextView by lazy { findViewById(R.id.readContent) }
    private val vScroll: ScrollView by lazy { findViewById(R.id.readScroll) }
    private val vPages: MyViewPager by lazy { findViewById(R.id.readPages) }
    private val btnPrevious: View by lazy { findViewById(R.id.btnReadPrevious) }
    private val btnNext: View by lazy { findViewById(R.id.btnReadNext) }
    private val btnReadAloud: View by lazy { findViewById(R.id.btnReadAloud) }
    private val btnBubble: View by lazy { findViewById(R.id.btnReadBubble) }
    private val vReadAloud: View by lazy { findViewById(R.id.readAloudPanel) }
    private val sbSpeed: SeekBar by lazy { findViewById(R.id.ttsSpeed) }
    private val sbPitch: SeekBar by lazy { findViewById(R.id.ttsPitch) }
    private val spVoice: Spinner by lazy { findViewById(R.id.ttsVoice) }
    private val spTimer: Spinner by lazy { findViewById(R.id.ttsTimer) }
    private val tvTimerLeft: TextView by lazy { findViewById(R.id.ttsTimerLeft) }

    override fun getContentView(): View = layoutInflater.inflate(R.layout.read_activity, null)

    override fun needStatusBar() = !settings.fullScreen

    override fun initArguments(arguments: Bundle?) {
        story = preparedStory!!
        chapIndex = arguments?.getInt(Const.KEY_POSITION) ?: 0
        applySettings()
        vNetwork.addViews(vScroll, vPages)
        btnPrevious.setOnClickListener { loadChapter(chapIndex - 1) }
        btnNext.setOnClickListener { loadChapter(chapIndex + 1) }
        findViewById<View>(R.id.btnReadSettings).setOnClickListener {
            ReadSettingsDialog(mActivity, settings) { changeSettings() }.show()
        }
        btnReadAloud.setOnClickListener { toggleReadAloud() }
        btnBubble.setOnClickListener { toggleBubble() }
        initReadAloudControls()
    }

    /** Full screen, the background and the text's size, colour and font, by the settings. */
    private fun applySettings() {
        if (settings.fullScreen) window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        else window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        findViewById<View>(R.id.readRoot).setViewBackgroundColor(settings.background.parseColorString())
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, settings.fontSize.toFloat())
        tvContent.setTextColorValue(settings.color.parseColorString())
        tvContent.typeface = typeface
    }

    /** A change in the settings dialog: kept for the next chapters, handed to the bubble, and the shown chapter laid out again. */
    private fun changeSettings() {
        StoryStore.saveSettings(settings)
        BubbleReadService.showSettings(settings, typeface)
        applySettings()
        // Not while a chapter loads or failed to load: its text comes with the settings as they are then.
        if (vScroll.visibility == View.VISIBLE || vPages.visibility == View.VISIBLE) showText(chap.content)
    }

    /** The bubble control: starts the bubble with the chapter, or stops the bubble that runs. */
    private fun toggleBubble() {
        if (isServiceRunning(BubbleReadService::class.java)) BubbleReadService.stop()
        else BubbleReadService.start(mActivity, settings, chap.content, typeface)
    }

    override fun prepareData() {
        // The server's regexes that clean each line before it is read aloud.
        StoryRepository.refreshRegex()
        if (isAccessibilityOff()) {
            GuideView(mActivity, Const.GUIDE_READ, 3)
                .addTarget(btnReadAloud, "Nghe đọc truyện")
                .addTarget(btnBubble, "Đọc truyện bằng bong bóng nổi trên màn hình").show()
        }
    }

    override fun loadData() {
        loadChapter(chapIndex)
    }

    /**
     * Shows the chapter at [index] (nothing happens past either end) and remembers it as the last one
     * read. The bubble, when it runs, follows the same chapter.
     */
    private fun loadChapter(index: Int) {
        if (index !in story.arrChapter.indices) return
        chapIndex = index
        chap = story.arrChapter[index]
        StoryStore.saveLastPlayedChap(story, chap)
        StoryRepository.putOnline(story)
        tvToolbar.text = chap.title
        vNetwork.showLoading()
        BubbleReadService.showProgress()
        StoryRepository.fetchChapterContent(chap, ChapterCallback(chap))
    }

    private inner class ChapterCallback(private val loading: Chap) : EventCallback {
        override fun onSuccess(vararg data: Any) {
            if (loading != chap) return
            showText(chap.content)
            BubbleReadService.showSuccess(settings, chap.content, typeface)
            tts?.let {
                TtsPlayer.setCurrentChap(chap)
                it.play(chap.content, true)
            }
            // Every countReadShowAds chapters read, an interstitial.
            if (++chaptersRead >= (StoryStore.getConfig()?.countReadShowAds ?: 2)) {
                chaptersRead = 0
                AdsCoordinator.showAds(mActivity)
            }
        }

        override fun onError(vararg why: Any) {
            if (loading != chap) return
            vNetwork.showError()
            BubbleReadService.showError()
        }
    }

    /** Shows [text] scrolled, or in pages when the settings say horizontal. */
    private fun showText(text: String) {
        vNetwork.showContent()
        hide(if (settings.isReadHorizontal) vScroll else vPages)
        tvContent.text = text
        vScroll.scrollTo(0, 0)
        if (settings.isReadHorizontal) vPages.post { showPages(text) }
    }

    /** Cuts the text into pages that each fill the pager's height, measured as the text view lays it out. */
    private fun showPages(text: String) {
        val width = vPages.width - vPages.paddingLeft - vPages.paddingRight
        val height = vPages.height - vPages.paddingTop - vPages.paddingBottom
        val layout = StaticLayout.Builder.obtain(text, 0, text.length, tvContent.paint, width)
            .setLineSpacing(0f, tvContent.lineSpacingMultiplier).build()
        vPages.adapter = null
        vPages.removeAllViews()
        var start = 0
        var top = 0
        for (line in 0 until layout.lineCount) {
            if (layout.getLineBottom(line) - top > height) {
                addPage(text.substring(start, layout.getLineStart(line)))
                start = layout.getLineStart(line)
                top = layout.getLineTop(line)
            }
        }
        addPage(text.substring(start))
        vPages.setupAdapter()
    }

    private fun addPage(text: String) {
        vPages.addView(TextView(mActivity).also {
            it.setTextSize(TypedValue.COMPLEX_UNIT_SP, settings.fontSize.toFloat())
            it.setTextColorValue(settings.color.parseColorString())
            it.typeface = typeface
            it.setLineSpacing(0f, tvContent.lineSpacingMultiplier)
            it.text = text
        })
    }

    /** The read-aloud control: starts reading the chapter aloud, or stops it. */
    private fun toggleReadAloud() {
        val player = tts
        if (player == null) {
            TtsPlayer.setCurrentStory(story)
            TtsPlayer.setCurrentChap(chap)
            tts = TtsPlayer().also { it.init(this) }
        } else {
            player.release()
            tts = null
            hideReadAloudControls()
        }
    }

    /** Read-aloud stopped: its controls go, with the sleep timer (the player's timer ends with it). */
    private fun hideReadAloudControls() {
        hide(vReadAloud)
        spTimer.setSelection(0)
        tvTimerLeft.text = ""
    }

    /** Speed and pitch (in tenths), the voice, a reset and the sleep timer, shown while read-aloud runs. */
    private fun initReadAloudControls() {
        for ((bar, change) in listOf<Pair<SeekBar, (Int) -> Unit>>(sbSpeed to { tts?.changeSpeed(it) }, sbPitch to { tts?.changePitch(it) })) {
            bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    if (fromUser) change(progress)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}
                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })
        }
        findViewById<View>(R.id.btnTtsReset).setOnClickListener { tts?.let { showReadAloudSettings(it.resetSettings()) } }
        spTimer.onItemSelected(0) {
            if (timerMinutes[it] > 0) tts?.startTimer(timerMinutes[it] * 60)
        }
    }

    private fun showReadAloudSettings(ttsSettings: TtsSettings) {
        sbSpeed.progress = ttsSettings.getSpeed()
        sbPitch.progress = ttsSettings.getPitch()
        spVoice.setSelection(maxOf(voices.indexOf(ttsSettings.findVoice(voices)), 0))
    }

    /** The engine is ready with [voices], sorted by name: the controls show and the chapter is read. */
    override fun onSuccess(voices: ArrayList<Voice>) {
        this.voices = voices
        val ttsSettings = TtsPlayer.loadSettings()
        spVoice.adapter = ArrayAdapter(mActivity, android.R.layout.simple_spinner_dropdown_item, voices.map { it.name })
        showReadAloudSettings(ttsSettings)
        spVoice.onItemSelected(spVoice.selectedItemPosition) { tts?.changeVoice(it) }
        show(vReadAloud)
        tts?.play(chap.content, true)
    }

    override fun onError(message: String) {
        showErrorToast("Không đọc được truyện: $message")
        tts?.release()
        tts = null
        hideReadAloudControls()
    }

    /**
     * The player's events: the end of a chapter (from the speech engine's thread) goes on to the next
     * one; the sleep timer reports the seconds left.
     */
    override fun onEvent(event: String, vararg data: Any) {
        if (event == "done") runOnUiThread { loadChapter(chapIndex + 1) }
        if (event == "timer") runOnUiThread {
            val left = data[0] as Long
            tvTimerLeft.text = if (left > 0) "Tắt sau $left giây" else ""
            // At 0 the player has paused; the timer can be set again.
            if (left == 0L) spTimer.setSelection(0)
        }
    }

    /** The bubble's buttons and the read-aloud notification's buttons. */
    @Subscribe
    fun onEventBus(event: String) {
        when (event) {
            "BUBBLE_NEXT" -> loadChapter(chapIndex + 1)
            "BUBBLE_BACK" -> loadChapter(chapIndex - 1)
            "BUBBLE_RELOAD" -> loadChapter(chapIndex)
            "TTS_PLAY_PAUSE" -> tts?.let { if (TtsPlayer.isPlaying()) it.pause() else it.play(chap.content, false) }
            "TTS_PAUSE" -> tts?.pause()
        }
    }

    override fun onDestroy() {
        tts?.release()
        if (isFinishing) BubbleReadService.stop()
        super.onDestroy()
    }
}
