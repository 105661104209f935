/*
 * Keeps a set of player views in step with playback broadcasts and turns taps on those views into
 * PlayerService commands. Each "AUDIO" intent is parsed into a PlaybackState, and its action
 * decides the update: title and palette, time bar, or the paused, loading or playing look. The
 * three show methods drive the avatar's spin through updateAnimation. Order matters: setupViews
 * builds the lateinit animators, so no show method may run before it. release, run from the
 * activity's onDestroy callback, unregisters the receiver.
 */
package net.valrotra.story.player

import android.animation.ObjectAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.palette.graphics.Palette
import playback.PlaybackListener
import app.playback.StoryPrefs
import app.time.ViewVisibilityAnimator
import app.util.AvatarLoadListener
import app.util.formatHoursMinutes
import app.util.formatMinutesSeconds
import app.util.hide
import app.util.loadBitmap
import app.util.logDebug
import app.util.logDebugTagged
import app.util.logException
import app.util.postDelayedInt
import app.util.setHtmlText
import app.util.show
import app.util.showShortToast
import com.google.android.exoplayer2.ui.DefaultTimeBar
import com.google.android.exoplayer2.ui.TimeBar
import net.valrotra.core.inappbilling.BillingDatabase
import net.valrotra.core.view.base.BaseActivity
import net.valrotra.core.view.base.CallbackListener
import net.valrotra.core.widget.PlayPauseView
import net.valrotra.story.model.Story
import jp.wasabeef.blurry.Blurry
import net.valrotra.story.R

// The name that this player gives the last played story.
private val StoryPrefs.lastPlayed get() = getLastPlayed()

/**
 * Every view but the avatar, background and title may be null; createMiniPlayer passes null for
 * the time fields, time bar and skip buttons. The code touches durationText and timeBar only when
 * positionText is non-null, so all three must be present together or absent together.
 */
class MiniPlayer(
        private val activity: BaseActivity,
        private val avatarImage: ImageView,
        private val backgroundImage: ImageView,
        private val titleView: TextView,
        private val positionText: TextView?,
        private val durationText: TextView?,
        private val timeBar: DefaultTimeBar?,
        private val playPauseView: PlayPauseView?,
        private val nextButton: View?,
        private val previousButton: View?,
        private val loadingView: View?,
        private val playlistView: View?,
        private val skipToNextButton: View?,
        private val skipToPreviousButton: View?
) {
    // Built in setupViews as an endless linear 0 to 360 degree rotation of the avatar, lasting
    // 18888 ms per turn.
    private lateinit var avatarAnimator: ObjectAnimator
    // Wraps loadingView; the show methods hide or show its view directly.
    private lateinit var progressAnimator: ViewVisibilityAnimator

    // True from onScrubStart to onScrubStop; while it is set, "UPDATE" broadcasts leave the
    // position text and time bar alone, so service ticks don't pull the scrubber out from under
    // the user's finger.
    private var scrubbing = false
    // Set by onScrubMove; onScrubStop sends a seek only when it is true.
    private var userSeeking: Boolean = false
    private var receiver: BroadcastReceiver? = null
    private var listener: PlaybackListener? = null
    // Until enableAnimation(true) is called, updateAnimation returns at once and the avatar never
    // spins.
    private var animationEnabled: Boolean = false
    // Colour picked from the avatar's palette for the time bar; red when no swatch yields one.
    private var tint: Int = Color.RED
    // Avatar URL of the last image that loaded; loadPalette skips the load when the story's avatar
    // equals it.
    private var avatarUrl: String = "--ops--"
    // Read once at construction and re-read on each "PLAYLIST" broadcast; null means there is no
    // story to show.
    private var story: Story? = StoryPrefs.lastPlayed

    init {
        registerReceiver()
        setupViews()
        // Local copy so the smart cast holds, because the property is a var that the receiver can
        // reassign.
        val story = story
        // Only a story with chapters shows the playlist view. The listener is still null here, so
        // resetPlayback only zeroes the time fields.
        if (story != null && story.arrChapter.isNotEmpty()) {
            playlistView?.show()
            resetPlayback(story.position)
        } else {
            playlistView?.hide()
        }
    }

    // Blocks repeat taps for 500 ms, so a quick double tap sends one command instead of two.
    private fun disableBriefly(view: View) {
        view.isEnabled = false
        postDelayedInt(500) { enableView(view) }
    }

    private fun enableView(view: View) {
        view.isEnabled = true
    }

    fun enableAnimation(enable: Boolean) {
        animationEnabled = enable
        // clearAnimation only drops view Animations; the ObjectAnimator is controlled by
        // updateAnimation.
        avatarImage.clearAnimation()
        // A player created while audio plays starts spinning now.
        updateAnimation(PlayerService.isRunning())
    }

    // A paused animator keeps its angle, so resume continues the spin where it stopped; start is
    // used only for the first run.
    private fun updateAnimation(startAnimation: Boolean) {
        if (!animationEnabled) return
        if (startAnimation) {
            if (avatarAnimator.isStarted) {
                avatarAnimator.resume()
            } else {
                avatarAnimator.start()
            }
        } else {
            avatarAnimator.pause()
        }
    }

    // Returns early when there is no story or its avatar is already shown. On success it sets the
    // avatar, blurs the same bitmap into the background and, if a time bar exists, tints it.
    private fun loadPalette() {
        val story = story ?: return
        if (avatarUrl == story.avatar) return
        loadBitmap(story.avatar, object : AvatarLoadListener {
            override fun onLoadFailed() {}
            override fun onLoadSuccess(bm: Bitmap) {
                // The avatar that was loaded, even if a "PLAYLIST" broadcast in between replaced
                // the story: the new one's avatar then still loads on the next call.
                avatarUrl = story.avatar
                avatarImage.setImageBitmap(bm)
                Blurry.with(activity)
                        .async()
                        .animate()
                        .from(bm)
                        .into(backgroundImage)
                timeBar?.let {
                    /*
                     * Tints the time bar with a color taken from the avatar.
                     */
                    Palette.from(bm).generate { palette: Palette? ->
                        if (palette != null) {
                            // Zero serves as the "no swatch" default, so the chain falls through
                            // vibrant, dark vibrant, muted and dominant in turn. For example, with
                            // no vibrant swatch and a dark vibrant one, tint takes the dark
                            // vibrant colour; if every lookup gives 0, red is used.
                            tint = palette.getVibrantColor(0)
                            if (tint == 0) tint = palette.getDarkVibrantColor(0)
                            if (tint == 0) tint = palette.getMutedColor(0)
                            if (tint == 0) tint = palette.getDominantColor(0)
                            if (tint == 0) tint = Color.RED
                            timeBar.setPlayedColor(tint)
                            timeBar.setScrubberColor(tint)
                        }
                    }
                }
            }
        })
    }

    private fun registerReceiver() {
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Null for a null intent or a non-"AUDIO" action; such intents are ignored.
                val state = PlaybackState.fromIntent(intent)
                if (state != null) {
                    when (state.action) {
                        "PLAYLIST" -> {
                            // The new story comes from StoryPrefs, not from the broadcast; the !!
                            // relies on it being stored before "PLAYLIST" is sent.
                            story = StoryPrefs.lastPlayed
                            titleView.setHtmlText(story!!.title)
                            if (playlistView == null) {
                                loadPalette()
                                playlistView?.show()
                            } else {
                                // With a playlist view present, loading the palette and revealing
                                // the view wait 2000 ms.
                                postDelayedInt(2000) {
                                    loadPalette()
                                    playlistView.show()
                                }
                            }
                        }
                        "PROGRESS" -> {
                            // Shows the loading state. A broadcast that carries a chapter also
                            // zeroes the time fields and reports chapterIndex to the listener.
                            showLoading()
                            if (state.chapter != null) resetPlayback(state.chapterIndex)
                        }
                        "SUCCESS" -> showPlaying()
                        "ERROR" -> {
                            showPaused()
                            showShortToast(state.errorMessage)
                        }
                        "UPDATE" -> {
                            // Only the full layout, which has positionText, reacts to "UPDATE";
                            // the listener receives progress even while the user scrubs.
                            if (positionText != null) {
                                val dur = state.duration
                                val pos = state.position
                                val buf = state.bufferedPosition
                                if (!scrubbing) {
                                    positionText.text = pos.formatHoursMinutes()
                                    durationText!!.text = dur.formatHoursMinutes()
                                    timeBar!!.setDuration(dur.toLong())
                                    timeBar.setPosition(pos.toLong())
                                    timeBar.setBufferedPosition(buf.toLong())
                                }
                                listener?.onTimerChanged(state.progress)
                            }
                        }
                        "PAUSE" -> showPaused()
                    }
                }
            }
        }
        // Only the "AUDIO" action is delivered, and RECEIVER_NOT_EXPORTED keeps broadcasts from
        // other apps out.
        val filter = IntentFilter()
        filter.addAction("AUDIO")
        activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        // Ties cleanup to the activity's destruction. Errors are logged rather than thrown; for
        // example, unregisterReceiver throws IllegalArgumentException if release already ran.
        activity.addCallbackListener(object : CallbackListener() {
            override fun onDestroy() {
                try {
                    release()
                } catch (e: Exception) {
                    e.logException()
                }
            }
        })
    }

    private fun setupViews() {
        loadPalette()
        progressAnimator = ViewVisibilityAnimator(loadingView)
        progressAnimator.addHideEffects(ViewVisibilityAnimator.AnimationEffect.FADE_OUT)
        progressAnimator.addShowEffects(ViewVisibilityAnimator.AnimationEffect.FADE_IN)
        timeBar?.addListener(object : TimeBar.OnScrubListener {
            override fun onScrubStart(timeBar: TimeBar, position: Long) {
                scrubbing = true
            }

            override fun onScrubMove(timeBar: TimeBar, position: Long) {
                userSeeking = true
                // During a drag the text shows minutes and seconds, while "UPDATE" writes hours
                // and minutes.
                if (userSeeking) positionText?.text = position.formatMinutesSeconds()
            }

            override fun onScrubStop(timeBar: TimeBar, position: Long, canceled: Boolean) {
                scrubbing = false
                if (userSeeking) {
                    // Only one seek is sent, at release of the scrubber, not one per move.
                    PlayerService.sendSeekTo(activity, position)
                }
            }
        })

        previousButton?.setOnClickListener {
            disableBriefly(it)
            PlayerService.sendBack(activity)
        }
        nextButton?.setOnClickListener {
            disableBriefly(it)
            PlayerService.sendNext(activity)
        }
        skipToNextButton?.setOnClickListener {
            disableBriefly(it)
            PlayerService.sendNext15s(activity)
        }
        skipToPreviousButton?.setOnClickListener {
            disableBriefly(it)
            PlayerService.sendBack15s(activity)
        }
        playPauseView?.setOnClickListener {
            logDebug("configBase?.admob?")
            disableBriefly(it)
            PlayerService.sendResumePause(activity)
        }
        avatarAnimator = ObjectAnimator.ofFloat(avatarImage, "rotation", 0f, 360f)
        avatarAnimator.interpolator = LinearInterpolator()
        avatarAnimator.duration = 18888
        avatarAnimator.repeatCount = Animation.INFINITE
        // The spin waits in this state until a show method calls updateAnimation.
        avatarAnimator.pause()
        // Starts in the playing look only if the service already runs.
        if (PlayerService.isRunning()) showPlaying() else showPaused()
    }

    /**
     * Resets the player to its initial configuration.
     */
    private fun resetPlayback(chapterIndex: Int) {
        // Runs only when positionText exists; durationText and timeBar are then taken as non-null.
        positionText?.run {
            text = "00:00"
            durationText!!.text = "00:00"
            timeBar!!.setDuration(0)
            timeBar.setPosition(0)
            timeBar.setBufferedPosition(0)
        }
        listener?.onChapterChanged(chapterIndex)
    }

    /**
     * Shows the status 'paused'.
     */
    fun showPaused() {
        playPauseView?.setPausedState()
        playPauseView?.isEnabled = true
        progressAnimator.view.hide()
        updateAnimation(false)
    }

    /**
     * Shows the status 'loading'.
     */
    fun showLoading() {
        playPauseView?.setPausedState()
        // Play/pause is disabled while loading, so no command can be sent during buffering.
        playPauseView?.isEnabled = false
        progressAnimator.view.show()
        updateAnimation(false)
    }

    /**
     * Shows the status 'playing'.
     */
    fun showPlaying() {
        playPauseView?.setPlayingState()
        progressAnimator.view.hide()
        playPauseView?.isEnabled = true
        updateAnimation(true)
    }

    /**
     * Unregisters the receiver, stops the avatar's spin and clears the playback listener.
     */
    fun release() {
        logDebugTagged("iBlank", "release")
        // Stops the spin, so the animator no longer holds the avatar view.
        avatarAnimator.cancel()
        receiver?.let { activity.unregisterReceiver(it) }
        listener?.let {
            listener = null
        }
    }

    // The listener receives chapter changes from resetPlayback and progress from "UPDATE"
    // broadcasts.
    fun setListener(listener: PlaybackListener) {
        this.listener = listener
    }

    companion object {
        /**
         * Inflates the mini player layout into the container and binds a MiniPlayer to it.
         */
        fun createMiniPlayer(activity: BaseActivity, container: ViewGroup): MiniPlayer {
            // Clearing the container first means repeated calls replace the mini player instead of
            // stacking copies.
            container.removeAllViews()
            // Inflating with a null root drops the layout root's layout_* attributes; addView then
            // applies the container's default params.
            val view = LayoutInflater.from(activity).inflate(R.layout.layout_player_mini, null, false).also { container.addView(it) }
            val miniLayout = view.findViewById<View>(R.id.layoutMini)
            // A tap anywhere on the mini layout opens the full PlayerActivity.
            miniLayout.setOnClickListener { PlayerActivity.start(activity, null) }
            val title = view.findViewById<TextView>(R.id.tvTitleMini)
            val avatar = view.findViewById<ImageView>(R.id.imvAvatarMini)
            val background = view.findViewById<ImageView>(R.id.imvBackgroundMini)
            val playPause = view.findViewById<PlayPauseView>(R.id.btnPlayPauseMini)
            val next = view.findViewById<View>(R.id.btnNextMini)
            val previous = view.findViewById<View>(R.id.btnPreviousMini)
            val loading = view.findViewById<View>(R.id.progressMini)
            return MiniPlayer(activity, avatar, background, title, null,
                    null, null, playPause, next, previous, loading,
                    miniLayout, null, null).apply {
                // Allows the spin and starts it at once if the service is running.
                enableAnimation(true)
                story?.let { title.setHtmlText(it.title) }
                // For non-VIP users these listeners replace the ones set in setupViews, so the
                // controls open the full player instead of sending commands.
                if (!BillingDatabase.isVip()) {
                    view.findViewById<View>(R.id.btnPlayPauseMini).setOnClickListener { miniLayout.performClick() }
                    view.findViewById<View>(R.id.btnNextMini).setOnClickListener { miniLayout.performClick() }
                    view.findViewById<View>(R.id.btnPreviousMini).setOnClickListener { miniLayout.performClick() }
                }
            }
        }
    }
}
