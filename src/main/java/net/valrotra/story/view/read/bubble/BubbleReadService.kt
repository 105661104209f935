/*
 * Runs a floating bubble that shows a story chapter's text over other apps, with next, previous
 * and reload buttons. The companion object holds the settings, text and typeface that the running
 * service reads. Callers set those fields first and then post a string on the event bus;
 * onEventBus then redraws the views. In vertical mode the text sits in the scroll view. In
 * horizontal mode the laid-out text is split, after short delays, into page-sized chunks shown in
 * a pager. A 5-second tick adds the daily time used to KeyValueStore, and once that time passes a
 * limit the content is replaced by a notice.
 */
package net.valrotra.story.view.read.bubble

import org.greenrobot.eventbus.Subscribe

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.RelativeLayout
import android.widget.TextView

import net.valrotra.story.view.read.ContextCompat

import app.binding2.LoadingBinding
import app.story.store.StoryStore

import app.util.dpIntToPx
import app.util.formatDate
import app.util.formatHoursMinutes
import app.util.getAppContext
import app.util.hide
import app.util.isReady
import app.util.logDebug
import app.util.logDebugTagged
import app.util.logException
import app.util.registerIfAbsent
import app.util.makeInvisible
import app.util.currentTimeMillis
import app.util.parseColorString
import app.util.postDelayedInt
import app.util.postEvent
import app.util.setTextColorValue
import app.util.setViewBackgroundColor
import app.util.show
import app.util.unregisterSubscriber

import net.valrotra.core.bubble.BubbleService
import net.valrotra.core.database.KeyValueStore
import net.valrotra.core.view.base.BaseActivity
import net.valrotra.core.view.base.BaseDialog
import net.valrotra.core.view.base.CallbackListener
import net.valrotra.core.widget.viewpager.MyViewPager
import net.valrotra.story.model.Settings

/**
 * Aliases give the binding's views the names used below: vBackground is the scroll view and
 * vHorizontal is the footer layout that holds the pager.
 */
private val LoadingBinding.btnChapNext get() = nextButton
private val LoadingBinding.btnChapPre get() = previousButton
private val LoadingBinding.btnReload get() = reloadButton
private val LoadingBinding.progress get() = progressBar
private val LoadingBinding.vBackground get() = scrollView
private val LoadingBinding.tvContent get() = messageText
private val LoadingBinding.vHorizontal get() = footerLayout
private val StoryStore.config get() = getConfig()

/**
 * The layout comes from LoadingBinding in createContentView, and the companion object is the
 * channel between callers and the service.
 */
class BubbleReadService : BubbleService() {
    companion object {

        /**
         * Daily free time in hours, reloaded from the StoryStore config in setupButtons and
         * falling back to 1; it is shared by every service instance.
         */
        private var bubbleLimitHours = 1

        /**
         * The fields are set before the event is posted because the subscriber reads them when it
         * handles BUBBLE_SUCCESS.
         */
        fun showSuccess(settingRead: Settings, textRead: String, ttf: Typeface?) {
            applySettings(settingRead)
            applyTypeface(ttf)
            applyTextContent(textRead)
            postEvent("BUBBLE_SUCCESS")
        }

        fun showError() {
            postEvent("BUBBLE_ERROR")
        }

        fun showProgress() {
            postEvent("BUBBLE_PROGRESS")
        }

        /**
         * Leaves textContent as it is, so the current text is redrawn with the new style.
         */
        fun showSettings(settingRead: Settings, ttf: Typeface?) {
            applySettings(settingRead)
            applyTypeface(ttf)
            postEvent("BUBBLE_SETTINGS")
        }

        /**
         * While this is null, updateView applies no style and only runs the time-limit check;
         * onDestroy sets it back to null.
         */
        private var settings: Settings? = null

        private var textContent = ""

        private var typeface: Typeface? = null

        fun applySettings(settings: Settings?) {
            this.settings = settings
        }

        fun applyTextContent(text: String) {
            this.textContent = text
        }

        fun applyTypeface(ttf: Typeface?) {
            typeface = ttf
        }

        /**
         * On Android M and later without the overlay permission, a dialog is shown and the service
         * is not started; otherwise the state is stored and the service is started.
         */
        fun start(
            mActivity: BaseActivity,
            settingRead: Settings,
            textRead: String,
            ttf: Typeface?
        ) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !android.provider.Settings.canDrawOverlays(mActivity)) {
                PermissionDialog(mActivity, settingRead, textRead, ttf).show()
            } else {
                applySettings(settingRead)
                applyTypeface(ttf)
                applyTextContent(textRead)
                getAppContext().startService(
                    Intent(
                        getAppContext(),
                        BubbleReadService::class.java
                    )
                )
            }
        }

        fun stop() {
            getAppContext().stopService(
                Intent(
                    getAppContext(),
                    BubbleReadService::class.java
                )
            )
        }

        /**
         * The OK button opens the system overlay-permission screen for this package with request
         * code 1 and registers a resume listener before dismissing.
         */
        class PermissionDialog(
            mActivity: BaseActivity,
            private val settingRead: Settings,
            private val text: String,
            private val ttf: Typeface?
        ) : BaseDialog(mActivity) {
            override fun initView() {
                tvTitle.text = "Thông Báo"
                tvMessage.text = "Để sử dụng tính năng Bong Bóng Đọc Truyện hãy bật cấp quyền màn hình"
                btnOK.text = "Cấp Quyền"

                btnOK.setOnClickListener {

                    mActivity.startActivityForResult(
                        Intent(
                            "android.settings.action.MANAGE_OVERLAY_PERMISSION",
                            Uri.parse("package:${mActivity.packageName}")
                        ),
                        1,
                        Bundle()
                    )
                    mActivity.addCallbackListener(
                        OverlayPermissionResumeListener(
                            mActivity,
                            settingRead,
                            text,
                            ttf
                        )
                    )
                    dismiss()
                }
                btnCancel.text = "Đóng"
                btnCancel.setOnClickListener {
                    dismiss()
                }
            }

            /**
             * After the activity resumes (for example, on return from the settings screen), waits
             * 2000 ms, removes itself and calls start again. If the permission is still missing,
             * start shows the dialog again, so each listener retries only once.
             */
            class OverlayPermissionResumeListener(
                val mActivity: BaseActivity,
                val settingRead: Settings,
                val text: String,
                val ttf: Typeface?
            ) : CallbackListener() {
                override fun onResume() {
                    postDelayedInt(2000) {
                        mActivity.removeCallbackListener(this)
                        start(mActivity, settingRead, text, ttf)
                    }
                }
            }
        }
    }

    // Set in createContentView; every view access below assumes that it has already run.
    private lateinit var binding: LoadingBinding

    // Checked by the delayed callbacks so that ticks and pagination stop after onDestroy.
    private var destroyed = false

    // Only the stop action does anything; a null intent, a missing action or any other extra is
    // logged or ignored.
    private fun handleIntent(intent: Intent?) {
        intent ?: return
        val action = intent.action ?: return
        logDebugTagged("BUBBLE_READ_SERVICE", "Action: $action")
        if (action == "BUBBLE_READ_SERVICE") {
            val actionString = intent.extras?.getString("BUBBLE_READ_SERVICE_ACTION")
            logDebug("handleIntent : $actionString")
            if (actionString == "BUBBLE_READ_SERVICE_ACTION_STOP") {
                stopSelf()
            }
        }
    }

    override fun createContentView(): View {
        binding = LoadingBinding.inflate(LayoutInflater.from(this))
        return binding.root
    }

    // Each tick schedules the next one, so the loop continues until destroyed is set.
    private fun scheduleTimeTick() {
        postDelayedInt(5000) {
            onTimeTick(this)
        }
    }

    // Time is counted only while the bubble is not expanded; for example, 12 collapsed ticks add
    // 60000 ms. The next tick is scheduled in both cases.
    private fun onTimeTick(service: BubbleReadService) {
        if (service.destroyed) return
        val notExpanded = !service.isExpanded()
        if (notExpanded) {
            service.addUsedTime(5000)
        }
        service.scheduleTimeTick()
    }

    private var receiver: BroadcastReceiver? = null
    // The receiver is not exported, so only broadcasts from this app reach handleIntent.
    private fun registerActionReceiver() {
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                handleIntent(intent)
            }
        }
        ContextCompat.registerReceiver(
            this,
            receiver,
            IntentFilter().apply {
                addAction("BUBBLE_READ_SERVICE")
                priority = IntentFilter.SYSTEM_HIGH_PRIORITY
            },
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    // Loading the limit here matters because updateView's exhausted check uses it. The buttons
    // only post events and leave the chapter handling to subscribers.
    private fun setupButtons() {
        bubbleLimitHours = StoryStore.config?.bubbleLimitHours ?: 1
        binding.let {
            it.btnChapNext.setOnClickListener {
                logDebug("BUBBLE_NEXT")
                postEvent("BUBBLE_NEXT")
            }
            it.btnChapPre.setOnClickListener {
                postEvent("BUBBLE_BACK")
            }
            it.btnReload.setOnClickListener {
                postEvent("BUBBLE_RELOAD")
            }
        }
    }

    // When the free time is used up, this hides the pager, shows a notice naming bubbleLimitHours
    // and returns before any settings are applied. If both read modes are set, both blocks run and
    // the horizontal one wins. If neither is set, only the background changes. The three trailing
    // newlines leave blank space after the text.
    private fun updateView() {
        binding.let {
            val exhausted = isFreeTimeExhausted()
            if (exhausted) {
                it.tvContent.alpha = 1f
                it.vHorizontal.hide()
                it.tvContent.text =
                    "Hôm nay bạn đã sử dụng hết $bubbleLimitHours tiếng miễn phí, vui lòng đăng ký VIP hoặc đợi sang ngày mai"
                return
            }
            settings?.let { s ->
                it.vBackground.setViewBackgroundColor(s.background.parseColorString())
                if (s.isReadVertical) {
                    it.tvContent.alpha = 1f
                    it.vHorizontal.hide()
                    it.tvContent.textSize = s.fontSize.toFloat()
                    it.tvContent.setTextColorValue(s.color.parseColorString())
                    it.tvContent.typeface = typeface
                    it.tvContent.text = "${textContent}\n\n\n"
                }
                if (s.isReadHorizontal) {
                    // Alpha 0 is used instead of hiding so that tvContent stays laid out, because
                    // paginateText reads its layout lines.
                    it.tvContent.alpha = 0f
                    it.vHorizontal.show()
                    it.tvContent.textSize = s.fontSize.toFloat()
                    it.tvContent.setTextColorValue(s.color.parseColorString())
                    it.tvContent.typeface = typeface
                    it.tvContent.text = "${textContent}\n\n\n"
                    // The delay lets tvContent lay out the new text before its lines are read. A
                    // service destroyed meanwhile builds no pages.
                    postDelayedInt(500) {
                        if (!destroyed) paginateText(this)
                    }
                }
            }
        }
    }

    // Splits the laid-out text into chunks that each fit the height of the horizontal pager
    private fun paginateText(service: BubbleReadService) {
        service.binding.let {
            it.vHorizontal.removeAllViews()
            // containerHeight is the footer height minus 10 dp. A chunk closes once its summed
            // line heights exceed containerHeight - lineHeight, or at the last line. For example,
            // with a height of 500 and lines of 40 the threshold is 460: eleven lines give 440,
            // twelve give 480, so each page holds 12 lines.
            val lineCount = it.tvContent.lineCount
            val lineHeight = it.tvContent.lineHeight
            val containerHeight = it.vHorizontal.getHeight() - dpIntToPx(10)
            logDebug("size:  x $containerHeight getLineCount: ${lineCount} getLineForVertical: ${it.tvContent.layout.getLineForVertical(containerHeight)} getOffsetForHorizontal: ${it.tvContent.layout.getOffsetForHorizontal(0, containerHeight.toFloat())} getLineHeight: $lineHeight")
            var tempContent = StringBuilder()
            var contentCount = 0
            val contentList = arrayListOf<String>()
            logDebug("--------------------------")
            for (i in 0 until lineCount) {

                val lineStart = it.tvContent.layout.getLineStart(i)
                val lineEnd = it.tvContent.layout.getLineEnd(i)
                val lineWidth = it.tvContent.layout.getLineWidth(i)
                val line = it.tvContent.text.subSequence(lineStart, lineEnd)
                logDebug("line : $i" + "width: $lineWidth " + " " + line)
                // Blank lines at the start of every page after the first are dropped, so those
                // pages do not open with empty space; the first page keeps its leading blanks.
                if (contentList.isNotEmpty() && contentCount == 0 && line.toString().trim().isBlank()) {
                    logDebug("empty -> $lineStart")
                    continue
                }
                tempContent = tempContent.append(line)
                contentCount += lineHeight
                if (contentCount > (containerHeight - lineHeight) || i == lineCount - 1) {
                    logDebug("--------------------------")
                    contentList.add(tempContent.toString())
                    contentCount = 0
                    tempContent = StringBuilder()
                }
            }
            // Pages are built after a further 100 ms, and not at all if the service was destroyed
            // in the meantime.
            postDelayedInt(100) {
                if (!destroyed) buildPages(this, contentList, it.vHorizontal)
            }
        }
    }

    // Adds a pager that fills the container and one padded TextView per chunk, styled from the
    // shared settings and typeface. The offscreen limit equals the page count, so all pages stay
    // attached.
    private fun buildPages(
        service: BubbleReadService,
        contentList: ArrayList<String>,
        containerLayout: RelativeLayout
    ) {
        val lp = RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
        val viewPager = MyViewPager(service).apply {
            setViewBackgroundColor(Color.TRANSPARENT)
            setOffscreenPageLimit(contentList.size)
        }
        containerLayout.addView(viewPager, lp)

        contentList.forEach {
            TextView(service).apply {
                textSize = settings!!.fontSize.toFloat()
                setTextColorValue(settings!!.color.parseColorString())
                typeface = BubbleReadService.typeface
                val margin = dpIntToPx(5)
                setPadding(margin, margin, margin, margin)
                layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT)
                viewPager.addView(this)
                text = it
            }
        }
        // Called after every page has been added, so the adapter sees the full set.
        viewPager.setupAdapter()
    }

    // The key changes each day, so a new day starts again at 0. When isReady() is true the
    // threshold is a fixed 120000 ms; otherwise it is bubbleLimitHours × 3600000, for example
    // 7200000 for 2 hours.
    private fun isFreeTimeExhausted(): Boolean {
        val today = formatDate(currentTimeMillis(), "dd_MM_yyyy")
        val key = "TIME_BUBBLE_$today"
        val freeLimitMillis = bubbleLimitHours * 3600_000
        return if (isReady()) {
            KeyValueStore.getLong(key, 0L) > 2 * 60 * 1000 //120s
        } else {
            KeyValueStore.getLong(key, 0L) > freeLimitMillis
        }
    }

    // A read, add and write under today's key; a tick that falls after midnight starts the new
    // day's total.
    private fun addUsedTime(millis: Long) {
        val today = formatDate(currentTimeMillis(), "dd_MM_yyyy")
        val key = "TIME_BUBBLE_$today"
        val used = KeyValueStore.getLong(key, 0L)
        val newValue = used + millis
        KeyValueStore
            .putLong(key, newValue)
        logDebugTagged(
            "BUBBLE",
            "add time 5000 ms -> " + formatHoursMinutes((used / 1000).toInt())
        )
    }

    // In horizontal mode, tapping the bubble redraws and re-paginates; in vertical mode nothing
    // happens.
    override fun onBubbleClick() {
        settings?.apply {
            if (isReadHorizontal) {
                updateView()
            }
        }
    }

    // setupButtons runs before updateView so that the limit is loaded before the exhausted check.
    // registerIfAbsent pairs with unregisterSubscriber in onDestroy.
    override fun onCreate() {
        super.onCreate()
        setupButtons()
        updateView()
        registerActionReceiver()
        scheduleTimeTick()
        registerIfAbsent()
    }

    // The flag is set first so that pending delayed callbacks do nothing. The shared state is then
    // cleared, so a later instance shows no text until a caller sets it again. A failure to
    // unregister the receiver is logged, not thrown.
    override fun onDestroy() {
        destroyed = true
        unregisterSubscriber()
        super.onDestroy()
        settings = null
        textContent = ""
        typeface = null
        try {
            receiver?.apply {
                unregisterReceiver(this)
            }
        } catch (e: Exception) {
            logException(e)
        }
    }

    // BUBBLE_SUCCESS redraws and shows the chapter buttons. BUBBLE_PROGRESS clears the text and
    // pages and shows the progress bar. BUBBLE_ERROR shows only reload. BUBBLE_SETTINGS redraws.
    // Any other string is ignored.
    @Suppress("unused")
    @Subscribe
    fun onEventBus(event: String) {
        val isSuccess = event == "BUBBLE_SUCCESS"
        if (isSuccess) {
            updateView()
            binding.let {
                it.progress.makeInvisible()
                it.btnReload.makeInvisible()
                it.btnChapNext.show()
                it.btnChapPre.show()
            }
        }
        if (event == "BUBBLE_PROGRESS") {
            binding.let {
                it.tvContent.text = ""
                it.vHorizontal.removeAllViews()
                it.progress.show()
                it.btnReload.makeInvisible()
                it.btnChapNext.makeInvisible()
                it.btnChapPre.makeInvisible()
            }
        }
        if (event == "BUBBLE_ERROR") {
            binding.let {
                it.progress.makeInvisible()
                it.btnReload.show()
                it.btnChapNext.makeInvisible()
                it.btnChapPre.makeInvisible()
            }
        }
        if (event == "BUBBLE_SETTINGS") {
            updateView()
        }

    }
}
