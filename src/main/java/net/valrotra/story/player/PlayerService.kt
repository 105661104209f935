/*
 * Plays a story's chapters with ExoPlayer in the background, driven only by "AUDIO" messages that
 * carry a Gson-serialized PlaybackState. The companion send helpers broadcast these inside the
 * app, and notification buttons start the service with them; both routes end in dispatchIntent and
 * then handleAction. The current Story, its position index and the single ExoPlayer are shared
 * state that handleAction changes, and loadCurrentChapter builds the player once and swaps media
 * only when the encoded URL changes. Player state changes drive the wake locks, the foreground
 * notification and the media session. A repeating task pushes UPDATE broadcasts, saves resume
 * points and checks the screen-off auto stop.
 */
package net.valrotra.story.player

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.AudioManager
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.IBinder
import android.os.PowerManager
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.media.MediaBrowserServiceCompat
import androidx.media.app.NotificationCompat.MediaStyle
import androidx.media.session.MediaButtonReceiver
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.gson.Gson
import net.valrotra.core.view.splash.StartActivity
import net.valrotra.story.model.Chap
import net.valrotra.story.model.Story
import app.playback.StoryPrefs
import app.story.sync.StoryRepository
import net.valrotra.story.R
import app.story.store.StoryStore
import app.util.AvatarLoadListener
import app.util.RepeatingTask
import app.util.cancelCallbacks
import app.util.encodeUrl
import app.util.isServiceRunning
import app.util.loadBitmap
import app.util.logDebugTagged
import app.util.logException
import app.util.postDelayedInt
import java.util.Calendar
import java.util.Random
import kotlin.math.max

/**
 * Extends MediaBrowserServiceCompat for its session token and service lifecycle; onGetRoot answers
 * every client the same way and onLoadChildren returns no list.
 */
class PlayerService : MediaBrowserServiceCompat() {

    /**
     * Holds process-wide state and the helpers other components call; the helpers work before the
     * service exists, because sendAction starts it when it is not running.
     */
    companion object {

        /**
         * Mirrors isActuallyPlaying, refreshed at the start of each progress tick; it says nothing
         * about whether the service itself is alive.
         */
        private var running = false
        /**
         * Link of the story last loaded by loadCurrentChapter, empty until the first load;
         * buildNotification reads the stored speed under this key.
         */
        private var currentLink = ""

        /**
         * startForegroundService is used only when the config flag is set on API 26+; if it
         * throws, the exception is logged and the plain startService call below runs instead.
         */
        fun startPlayerService(context: Context) {
            val intentService = Intent(context, PlayerService::class.java)
            val config = StoryStore.getConfig()
            if (config != null && config.activeStartForceService && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    logDebugTagged("PlayerService", "Start PlayerService Foreground")
                    // A foreground start obliges the service to call startForeground soon, which
                    // is why onStartCommand checks the same config flag.
                    context.startForegroundService(intentService)
                    return
                } catch (ex: Exception) {
                    logException(ex)
                }
            }
            logDebugTagged("PlayerService", "Start PlayerService")
            context.startService(intentService)
        }

        fun stopPlayerService(context: Context) {
            logDebugTagged("PlayerService", "Stop PlayerService")
            context.stopService(Intent(context, PlayerService::class.java))
        }

        fun getCurrentLink(): String {
            return currentLink
        }

        fun setRunning(run: Boolean) {
            running = run
        }

        fun isRunning(): Boolean {
            return running
        }

        /**
         * PROGRESS carries the chapter being loaded and its index; the player listener sends a
         * null chapter with index 0 while buffering.
         */
        fun sendProgress(context: Context, chapter: Chap?, chapterIndex: Int) {
            val playerAction = PlaybackState("PROGRESS")
            playerAction.chapter = chapter
            playerAction.chapterIndex = chapterIndex
            sendAction(context, playerAction)
        }

        /**
         * All positions are whole seconds, and timer holds the sleep timer's remaining seconds in
         * the progress field. It is sent on every progress tick, which is why sendAction does not
         * log UPDATE.
         */
        fun sendUpdate( //
            context: Context, //
            chapter: Chap?, //
            bufferPos: Int, //
            position: Int, //
            duration: Int,  //
            timer: Int  //
        ) {
            val playerAction = PlaybackState("UPDATE")
            playerAction.chapter = chapter
            playerAction.bufferedPosition = bufferPos
            playerAction.position = position
            playerAction.duration = duration
            playerAction.progress = timer
            sendAction(context, playerAction)
        }

        fun sendPause(context: Context) {
            sendAction(context, PlaybackState("PAUSE"))
        }

        fun sendResume(context: Context) {
            sendAction(context, PlaybackState("RESUME"))
        }

        fun sendResumePause(context: Context) {
            sendAction(context, PlaybackState("RESUME_PAUSE"))
        }

        fun sendError(context: Context, message: String) {
            val playerAction = PlaybackState("ERROR")
            playerAction.errorMessage = message
            sendAction(context, playerAction)
        }

        fun sendSuccess(context: Context) {
            sendAction(context, PlaybackState("SUCCESS"))
        }

        fun sendPlaylist(context: Context) {
            sendAction(context, PlaybackState("PLAYLIST"))
        }

        fun sendNext(context: Context) {
            sendAction(context, PlaybackState("NEXT"))
        }

        fun sendNext15s(context: Context) {
            sendAction(context, PlaybackState("NEXT_15S"))
        }

        fun sendBack(context: Context) {
            sendAction(context, PlaybackState("BACK"))
        }

        fun sendBack15s(context: Context) {
            sendAction(context, PlaybackState("BACK_15S"))
        }

        /**
         * Position is in seconds; handleAction multiplies it by 1000. For example, a media-session
         * seek to 93 500 ms arrives as 93 and seeks to 93 000 ms.
         */
        fun sendSeekTo(context: Context, position: Long) {
            val playerAction = PlaybackState("SEEK_TO")
            playerAction.timestamp = position
            sendAction(context, playerAction)
        }

        /**
         * Index into the story's chapter list; fixPosition clamps an out-of-range index without
         * loading anything.
         */
        fun sendChange(context: Context, index: Int) {
            val playerAction = PlaybackState("CHANGE")
            playerAction.chapterIndex = index
            sendAction(context, playerAction)
        }

        /**
         * Timer is a sleep duration in seconds; a value of 0 or less cancels any running sleep
         * timer.
         */
        fun sendTimerEnd(context: Context, timer: Int) {
            val playerAction = PlaybackState("TIMER_END")
            playerAction.progress = timer
            sendAction(context, playerAction)
        }

        fun sendChangeSettings(context: Context) {
            sendAction(context, PlaybackState("CHANGE_SETTINGS"))
        }

        /**
         * Starts the service directly with the serialized action, so notification buttons reach it
         * through onStartCommand even when no in-app receiver is listening.
         */
        fun createActionIntent(context: Context, action: String): PendingIntent {
            val actionIntent = Intent()
            actionIntent.action = "AUDIO"
            actionIntent.setPackage(context.packageName)
            actionIntent.setClass(context, PlayerService::class.java)
            actionIntent.component = ComponentName(context, PlayerService::class.java)
            actionIntent.putExtra("AUDIO", Gson().toJson(PlaybackState(action)))
            actionIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            var flags = PendingIntent.FLAG_UPDATE_CURRENT
            // The immutable flag is added from API 23, where it first exists; newer target levels
            // demand an explicit mutability flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags = flags or PendingIntent.FLAG_IMMUTABLE
            }
            // Every button intent has the same action and component, and extras do not make
            // PendingIntents distinct. Without a random request code, FLAG_UPDATE_CURRENT would
            // rewrite one shared PendingIntent, and all buttons would send the last action built.
            return PendingIntent.getService(context, Random().nextInt(), actionIntent, flags)
        }

        /**
         * The repeat goes through sendAction, so it broadcasts again and repeats the running
         * check.
         */
        private fun restartAndSend(context: Context, playerAction: PlaybackState) {
            logDebugTagged("PlayerService", "Restart PlayerService")
            sendAction(context, playerAction)
        }

        /**
         * The broadcast is limited to this package, and the service's own receiver, registered in
         * onCreate, is one of its listeners. When the service is not running, that first broadcast
         * has no service to hear it, so the service is started and the message re-sent after 300
         * ms, giving onCreate time to register the receiver.
         */
        private fun sendAction(context: Context, playerAction: PlaybackState) {
            if (playerAction.action != "UPDATE") {
                logDebugTagged("PlayerService", "SendAction : " + playerAction.action)
            }
            //app
            val actionIntent = Intent()
            actionIntent.action = "AUDIO"
            actionIntent.setPackage(context.packageName)
            actionIntent.putExtra("AUDIO", Gson().toJson(playerAction))
            context.sendBroadcast(actionIntent)
            //service
            val isServiceRunning = context.isServiceRunning(PlayerService::class.java)
            if (!isServiceRunning) {
                logDebugTagged("PlayerService", "PlayerService Not Running")
                startPlayerService(context)
                postDelayedInt(300) { restartAndSend(context, playerAction) }
            }
        }
    }

    /**
     * Counts progress ticks for checkAutoStop, which acts only when it reaches a multiple of 5.
     */
    private var checkCounter = 1
    /**
     * Player errors since the service was created; it is only ever incremented, and every 30th
     * error reports instead of retrying.
     */
    private var errorCount = 0L
    private var progressTimer: RepeatingTask? = null
    private var retryHandler: Handler? = null
    private var sleepTimer: CountDownTimer? = null
    private var volumeTimer: CountDownTimer? = null
    /**
     * Seconds left on the sleep timer, 0 when none runs; it is sent in each UPDATE.
     */
    private var timerRemaining = 0
    private var audioReceiver: BroadcastReceiver? = null
    private var screenReceiver: BroadcastReceiver? = null
    private var mediaSession: MediaSessionCompat? = null
    private var notificationManager: NotificationManager? = null
    private var notification: Notification? = null
    private var wifiLock: WifiManager.WifiLock? = null
    private var wakeLock: PowerManager.WakeLock? = null
    /**
     * genIdLink() followed by the position index, used as the key for the saved resume time;
     * position 4 appends "4".
     */
    private var currentMediaId: String? = ""
    /**
     * Encoded URL of the media last set on the player, so choosing the same chapter again keeps
     * the current playback position.
     */
    private var lastUrl: String? = ""
    private var player: ExoPlayer? = null
    private var story: Story? = null
    /**
     * Playback position at the first error, captured only while this still holds 0.
     */
    private var lastErrorPosition = 0L
    /**
     * Set by the screen receiver and read by checkAutoStop, together with screenOffTime.
     */
    private var screenOff = false
    /**
     * Last value given to updateForeground; onStartCommand reads it to decide whether it must
     * enter the foreground itself.
     */
    private var foreground = false
    /**
     * Last cover loaded for the notification; until it is set, default_cover is decoded instead.
     */
    private var avatarBitmap: Bitmap? = null
    private var screenOffTime = 0L
    /**
     * The service itself, assigned first in onCreate because almost every later step reads it.
     */
    private lateinit var context: PlayerService
    private var channelId: String = ""
    /**
     * Starts with a value that differs from the empty fallback, so the first updateForeground
     * starts a load even when the story has no avatar.
     */
    private var lastAvatar: String = "--ops--"
    /**
     * Cached config flag, null until the first isMediaSessionActive call.
     */
    private var mediaSessionEnabled: Boolean? = null
    /**
     * Shared by startForeground and notify, so both update one notification.
     */
    private val notificationId = 6666

    /**
     * Order matters: context first, then the channel, which also sets notificationManager before
     * releaseResources cancels notifications, then the receivers, the progress task and the media
     * session.
     */
    override fun onCreate() {
        logDebugTagged("PlayerService", "onCreate")
        super.onCreate()
        context = this
        // The story comes back from saved preferences; a PLAYLIST action replaces it again later.
        story = StoryPrefs.getLastPlayed()
        setupNotificationChannel()
        // Runs before any player, receiver or timer exists, so here it mainly clears leftover
        // notifications and foreground state; its null checks let it run on empty fields.
        releaseResources()
        registerActionReceiver()
        startProgressTimer()
        registerScreenReceiver()
        setupMediaSession()
    }

    /**
     * releaseResources unregisters both receivers and stops the progress task, so broadcasts no
     * longer reach the destroyed service.
     */
    override fun onDestroy() {
        logDebugTagged("PlayerService", "onDestroy")
        super.onDestroy()
        logDebugTagged("PlayerService", "release")
        releaseResources()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        logDebugTagged("PlayerService", "onStartCommand")
        // The action is handled before the foreground rule below, so a notification built while
        // handling it can be reused there.
        dispatchIntent(intent)
        val config = StoryStore.getConfig()
        // A foreground start has to reach startForeground within seconds, whatever the action: a
        // service out of the foreground enters it and leaves it at once, its notification as it was.
        if (config != null && config.activeStartForceService && !foreground && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // When no notification has been built yet, a bare one with only the small icon serves
            // as the placeholder.
            startForeground(notificationId, notification ?: NotificationCompat.Builder(this, channelId).setSmallIcon(R.drawable.ic_notification).build())
            stopForeground(if (notification == null) STOP_FOREGROUND_REMOVE else STOP_FOREGROUND_DETACH)
        }
        // With START_NOT_STICKY the system does not recreate the service after killing it;
        // otherwise the superclass's return value applies.
        if (config != null && config.activeStartNotSticky) {
            return START_NOT_STICKY
        }
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onBind(intent: Intent?): IBinder? {
        return super.onBind(intent)
    }

    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?): BrowserRoot {
        logDebugTagged("PlayerService", "onGetRoot")
        return BrowserRoot(getString(R.string.app_name), null)
    }

    /**
     * Answers with null rather than a list of items.
     */
    override fun onLoadChildren(parentId: String, result: Result<MutableList<MediaBrowserCompat.MediaItem>>) {
        logDebugTagged("PlayerService", "onLoadChildren")
        result.sendResult(null)
    }

    /**
     * Shared by onStartCommand and the action receiver. When PlaybackState.fromIntent gives null,
     * only ACTION_AUDIO_BECOMING_NOISY leads to any action, and media button intents are only
     * logged.
     */
    private fun dispatchIntent(intent: Intent?) {
        val playerAction = PlaybackState.fromIntent(intent)
        if (playerAction != null) {
            handleAction(playerAction)
        } else {
            val action = intent?.action
            if (action != null) {
                logDebugTagged("PlayerService", "BusAction: $action")
                if (action == AudioManager.ACTION_AUDIO_BECOMING_NOISY) {
                    // Pausing by broadcast lets the app hear it as well; the service pauses when
                    // its own receiver gets the message back.
                    sendPause(context)
                }
            }
        }
    }

    /**
     * Actions often loop back: RESUME_PAUSE sends PAUSE or RESUME, which returns here. Actions not
     * listed, such as the service's own UPDATE, PROGRESS, SUCCESS and ERROR broadcasts, fall
     * through and are ignored.
     */
    private fun handleAction(playerAction: PlaybackState) {
        val action = playerAction.action
        when (action) {
            "CHANGE" -> {
                // fixPosition loads the chapter only if the new index is in range.
                story!!.position = playerAction.chapterIndex
                fixPosition()
            }
            "RELEASE" -> {
                logDebugTagged("PlayerService", "RELEASE")
                // RELEASE comes from the notification's delete intent; stopSelf leads to
                // onDestroy, which releases everything.
                stopSelf()
            }
            "RESUME_PAUSE" -> {
                // With no player yet, the toggle loads the current chapter, and loading starts
                // playback.
                if (player != null) {
                    // The real change happens when the PAUSE or RESUME broadcast comes back to
                    // this method.
                    if (isActuallyPlaying()) {
                        sendPause(context)
                    } else {
                        sendResume(context)
                    }
                } else {
                    loadCurrentChapter()
                }
            }
            "PAUSE" -> {
                pausePlayback()
            }
            "NEXT" -> {
                story!!.position = story!!.position + 1
                fixPosition()
            }
            "BACK" -> {
                // Past 5 s into a chapter, BACK restarts it; earlier, it steps to the previous
                // chapter. At 4 999 ms, 4 999 / 1000 is 4, so it steps back; at 5 000 ms it
                // restarts.
                if (player != null && (player!!.currentPosition / 1000).toInt() >= 5) {
                    seekTo(0)
                } else {
                    story!!.position = story!!.position - 1
                    fixPosition()
                }
            }
            "NEXT_15S" -> {
                if (player != null) {
                    // No upper clamp here; seekTo clamps only below at zero.
                    seekTo(player!!.currentPosition + 15000)
                }
            }
            "BACK_15S" -> {
                if (player != null) {
                    // At 9 s, 9 000 − 15 000 is negative, so playback seeks to 0.
                    seekTo(max(0L, player!!.currentPosition - 15000))
                }
            }
            "TIMER_END" -> {
                // The progress field carries the sleep duration in seconds.
                startSleepTimer(playerAction.progress)
            }
            "SEEK_TO" -> {
                // timestamp is in seconds, so it is scaled to milliseconds here.
                seekTo(playerAction.timestamp * 1000)
            }
            "CHANGE_SETTINGS" -> {
                // Reapplies the stored speed and pitch after the user changes them for the current
                // link.
                applyLinkSettings(story!!.link)
            }
            "PLAYLIST" -> {
                // The story to play is read back from StoryPrefs rather than carried in the
                // message.
                story = StoryPrefs.getLastPlayed()
                loadCurrentChapter()
            }
            "RESUME" -> {
                resume()
            }
        }
    }

    /**
     * Speed is stored in tenths and pitch in hundredths: speed 15 with pitch 100 gives 1.5× at
     * normal pitch. The notification is rebuilt so the session's playback state shows the new
     * speed. With no player, player!! throws and the exception is only logged.
     */
    private fun applyLinkSettings(link: String) {
        try {
            val speed = StoryPrefs.getSpeed(link)
            val pitch = StoryPrefs.getPitch(link)
            var speedFactor = speed.toFloat() / 10f
            val pitchFactor = pitch.toFloat() / 100f
            val params = PlaybackParameters(speedFactor, pitchFactor)
            player!!.playbackParameters = params
            updateForeground(foreground)
        } catch (ex: Exception) {
            logException(ex)
        }
    }

    /**
     * A chapter loads only when the index is in range; otherwise the index is pulled back to the
     * nearest end and nothing loads. With 10 chapters, 10 becomes 9 and −1 becomes 0, so stepping
     * past either end leaves the current chapter playing.
     */
    private fun fixPosition() {
        val position = story!!.position
        val max = story!!.arrChapter.size
        if (position in 0..max - 1) {
            loadCurrentChapter()
        }
        if (position > max - 1) {
            story!!.position = max - 1
        }
        if (position < 0) {
            story!!.position = 0
        }
    }

    /**
     * Channels exist only from API 26; the app name serves as both the channel id and the channel
     * name.
     */
    private fun setupNotificationChannel() {
        channelId = context.getString(R.string.app_name)
        notificationManager = context.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Low importance keeps the media notification silent.
            val channel = NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_LOW)
            channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            channel.setShowBadge(false)
            notificationManager!!.createNotificationChannel(channel)
        }
    }

    /**
     * Steps the volume by 0.1 on each 100 ms tick for up to 1 s. A fade-in first drops to 0; a
     * fade-out starts from the current volume.
     */
    private fun fadeVolume(fadeIn: Boolean) {
        if (player != null) {
            if (fadeIn) {
                player!!.volume = 0f
            }
            // Cancels a fade still running, so two ramps never change the volume at once.
            if (volumeTimer != null) {
                volumeTimer!!.cancel()
            }
            volumeTimer = object : CountDownTimer(1000, 100) {
                override fun onTick(millisUntilFinished: Long) {
                    if (player != null) {
                        player!!.volume = player!!.volume + if (fadeIn) 0.1f else -0.1f
                    }
                }

                override fun onFinish() {
                    // The last tick may be skipped, so a fade-in ends at full volume here.
                    if (fadeIn && player != null) player!!.volume = 1f
                }
            }
            volumeTimer!!.start()
        }
    }

    /**
     * Reads the config once and caches it, so later config changes are not seen; a missing config
     * counts as off.
     */
    private fun isMediaSessionActive(): Boolean {
        return if (mediaSessionEnabled != null) {
            mediaSessionEnabled!!
        } else {
            val config = StoryStore.getConfig()
            mediaSessionEnabled = config != null && config.activeMediaSession
            mediaSessionEnabled!!
        }
    }

    /**
     * Hears the app's AUDIO messages, including the service's own UPDATE broadcasts, plus
     * noisy-audio and media-button intents, all routed to dispatchIntent.
     */
    private fun registerActionReceiver() {
        audioReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                dispatchIntent(intent)
            }
        }
        val filter = IntentFilter()
        filter.addAction("AUDIO")
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
        filter.addAction(Intent.ACTION_MEDIA_BUTTON)
        // Priority only affects the order of ordered broadcasts.
        filter.priority = IntentFilter.SYSTEM_HIGH_PRIORITY
        context.registerReceiver(audioReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
    }

    /**
     * timerRemaining counts down by one on each tick for the UPDATE broadcasts, and playback
     * pauses through a PAUSE broadcast at the end. A timer of 600 runs for 600 000 ms; 0 or less
     * only cancels the old timer.
     */
    private fun startSleepTimer(timer: Int) {
        logDebugTagged("PlayerService", "TimerEnd: $timer")
        timerRemaining = timer
        sleepTimer?.cancel()
        if (timerRemaining > 0) {
            sleepTimer = object : CountDownTimer(timer * 1000L, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    timerRemaining--
                }

                override fun onFinish() {
                    // Forced to 0 here because a CountDownTimer can skip its last tick.
                    timerRemaining = 0
                    sendPause(context)
                }
            }
            sleepTimer!!.start()
        }
    }

    /**
     * Any earlier task is stopped first, so only one progress task runs.
     */
    private fun startProgressTimer() {
        progressTimer?.stop()
        progressTimer = object : RepeatingTask(2000000, 1000L) {
            override fun onTick(tick: Int) {
                // An exception in any step is logged and skips the remaining steps of that tick
                // only.
                try {
                    setRunning(isActuallyPlaying())
                    if (player != null && player!!.playbackState != Player.STATE_IDLE) {

                        // Player times are sent as whole seconds; UPDATE is skipped while there is
                        // no player or it is idle.
                        sendUpdate( //
                            context, //
                            story!!.audio, //
                            player!!.bufferedPosition.toInt() / 1000, //
                            player!!.currentPosition.toInt() / 1000, //
                            player!!.duration.toInt() / 1000, //
                            timerRemaining //
                        )
                        // Counts this user on the story's "Đang nghe" tab, at most once a minute.
                        StoryRepository.putOnline(story!!)

                    }
                    // Uses the running flag set at the top of this tick, so the last chapter is
                    // saved only while playing.
                    if (isRunning()) {
                        StoryRepository.saveLastPlayedChap(story!!)
                    }
                    // Both calls keep their own tick counters and act only on some ticks.
                    reportProgress()
                    checkAutoStop()
                } catch (ex: Exception) {
                    logException(ex)
                }
            }
        }
        progressTimer!!.start()
    }

    /**
     * Saves the story as last played and records its link. It then builds the player on the first
     * call, sets playWhenReady and swaps media only when the URL changes. Reselecting the same URL
     * just keeps playing the existing item. Any failure, such as a null story or chapter, is
     * logged and broadcast as an error.
     */
    private fun loadCurrentChapter() {
        try {
            val audio: Chap
            val url: String
            val mediaSource: ProgressiveMediaSource
            val idStory = story!!.genIdLink()
            currentMediaId = idStory + story!!.position
            audio = story!!.audio!!
            StoryPrefs.saveLastPlayed(story!!)
            currentLink = story!!.link
            if (player == null) {
                val dataSourceFactory = DefaultDataSource.Factory(this)
                val factory = ProgressiveMediaSource.Factory(dataSourceFactory)
                // Built once and reused for every chapter, with the listener below attached only
                // at that time.
                player = ExoPlayer.Builder(context).setMediaSourceFactory(factory).build()
                player!!.addListener(object : Player.Listener {
                    override fun onIsLoadingChanged(isLoading: Boolean) {
                    }

                    // Whatever the state, wake locks and the foreground notification follow
                    // isPlaying afterwards, so both are released while buffering.
                    override fun onPlayerStateChanged(playWhenReady: Boolean, state: Int) {
                        try {
                            //[STATE_IDLE, STATE_READY, STATE_ENDED, STATE_BUFFERING]
                            when (state) {
                                Player.STATE_IDLE -> {
                                    logDebugTagged("PlayerService", "PLAYER_IDLE")
                                }

                                Player.STATE_BUFFERING -> {
                                    logDebugTagged("PlayerService", "PLAYER_BUFFERING")
                                    sendProgress(context, null, 0)
                                }

                                // Speed and pitch are reapplied on every READY. With playWhenReady
                                // set, resume runs, including its fade-in from 0, and SUCCESS is
                                // broadcast.
                                Player.STATE_READY -> {
                                    logDebugTagged("PlayerService", "PLAYER_READY")
                                    applyLinkSettings(story!!.link)
                                    if (playWhenReady) {
                                        resume()
                                        sendSuccess(context)
                                    }
                                }

                                // Stops on the last chapter; otherwise NEXT loops back through
                                // handleAction, which advances the position and calls fixPosition.
                                Player.STATE_ENDED -> {
                                    logDebugTagged("PlayerService", "PLAYER_ENDED")
                                    if (story!!.position == story!!.arrChapter.size - 1) {
                                        sendPause(context)
                                    } else {
                                        sendNext(context)
                                    }
                                }

                            }
                            val isPlaying = player!!.isPlaying
                            applyWakeLocks(isPlaying)
                            updateForeground(isPlaying)
                        } catch (ex: Exception) {
                            logException(ex)
                        }
                    }

                    // Every error except each 30th schedules a retry; errors 1 to 29 retry, and
                    // error 30 is broadcast while the notification leaves the foreground, then 31
                    // to 59 retry again.
                    override fun onPlayerError(error: PlaybackException) {
                        logException(error)
                        try {
                            if (player != null && lastErrorPosition == 0L) {
                                lastErrorPosition = player!!.currentPosition
                            }
                            errorCount++
                            if (errorCount % 30 == 0L) {
                                sendError(context, "Lỗi kết nối đến server") // giới hạn tối đa
                                updateForeground(false)
                            } else {
                                retryLoading()
                            }
                        } catch (e: Exception) {
                            logException(e)
                        }
                    }

                    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
                    }
                })
            }
            // Set before any media swap, so a new item starts as soon as it is ready.
            player!!.playWhenReady = true //start play
            url = encodeUrl(audio.link)
            logDebugTagged("PlayerService", "UrlEncoded $url")
            // Matching the encoded URL keeps the position when the same chapter is loaded again.
            if (lastUrl != url) {
                val mediaItem = MediaItem.fromUri(url)
                val dataSourceFactory = DefaultDataSource.Factory(this)
                val factory = ProgressiveMediaSource.Factory(dataSourceFactory)
                mediaSource = factory.createMediaSource(mediaItem)
                player!!.setMediaSource(mediaSource)
                player!!.setMediaItem(mediaItem)
                // Announces the new chapter before preparing, and the view is counted only on a
                // real media change.
                sendProgress(context, audio, story!!.position)
                StoryRepository.pushView(story!!)
                player!!.prepare()
                // Resumes from the saved time for this media id; reportProgress saves 0 near the
                // end, so a finished chapter restarts from the start.
                player!!.seekTo(StoryPrefs.getContinueTime(currentMediaId!!))
            }
            lastUrl = url
        } catch (ex: Exception) {
            sendError(context, "Lỗi kết nối server")
            logException(ex)
        }
    }

    /**
     * Rebuilds the notification on every call, then promotes it or detaches it and posts it again.
     * A new avatar triggers one more call with the same foreground flag.
     */
    private fun updateForeground(inForeground: Boolean) {
        try {
            foreground = inForeground
            notification = buildNotification()
            if (foreground) {
                startForeground(notificationId, notification!!)
                logDebugTagged("PlayerService", "Foreground TRUE")
            } else {
                logDebugTagged("PlayerService", "Foreground FALSE")
                // DETACH keeps the notification visible after leaving the foreground; on older
                // versions stopForeground(true) removes it, but the notify call below posts it
                // again.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    stopForeground(STOP_FOREGROUND_DETACH)
                } else {
                    stopForeground(true)
                }
            }
            notificationManager!!.notify(notificationId, notification!!)
            val currentAvatar = story?.avatar ?: ""
            // lastAvatar is updated before the load starts, so the updateForeground call from
            // onLoaded sees no change and does not start another load.
            if (lastAvatar != currentAvatar) {
                lastAvatar = currentAvatar
                loadBitmap(currentAvatar, object : AvatarLoadListener {
                    override fun onLoadFailed() {

                    }

                    override fun onLoadSuccess(bitmap: Bitmap) {
                        avatarBitmap = bitmap
                        updateForeground(foreground)
                    }
                })
            }
        } catch (e: Exception) {
            logException(e)
        }
    }

    /**
     * The play button reflects the player's state: loading while buffering, pause while READY and
     * playing, play in every other case. The three actions are added in the order that the compact
     * view indices 0, 1 and 2 refer to.
     */
    private fun buildNotification(): Notification {
        val author = story!!.author.trim()
        val title = story!!.title.trim()
        val description = story!!.audio?.title?.trim() ?: "..."
        val contentIntent = StartActivity.createLaunchIntent(context, "--ops--")
        var playText = "Play"
        var drawable = R.drawable.ic_play
        if (player!!.playbackState == Player.STATE_BUFFERING) {
            drawable = R.drawable.ic_loading
            playText = "Loading"
        } else if (player!!.playbackState == Player.STATE_READY) {
            if (player!!.isPlaying) {
                drawable = R.drawable.ic_pause
                playText = "Pause"
            }
        }
        val bitmap = avatarBitmap ?: BitmapFactory.decodeResource(context.resources, R.drawable.default_cover)
        val builder = NotificationCompat.Builder(this, channelId).setSmallIcon(R.drawable.ic_notification) //
            .setLargeIcon(bitmap) //
            .setOngoing(true) //
            .setContentIntent(contentIntent) //
            .setContentTitle(title) //
            .setContentText(description) //
            .setOnlyAlertOnce(true) //
            .setPriority(NotificationCompat.PRIORITY_MAX)
        // The delete intent sends RELEASE if the notification is removed.
        val builderWithActions = builder //
            .setDeleteIntent(createActionIntent(context, "RELEASE"))
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .addAction(R.drawable.ic_previous, "Previous", createActionIntent(context, "BACK"))
            .addAction(
                drawable,
                playText,
                createActionIntent(context, "RESUME_PAUSE")
            )
            .addAction(R.drawable.ic_next, "Next", createActionIntent(context, "NEXT"))
        // A media-session failure is logged and still leaves the basic notification with its
        // actions.
        try {
            var metaData: MediaMetadataCompat? = null
            // Metadata is set only when the config flag is on: the chapter title as title and the
            // author as artist, with the duration added only when it is non-zero.
            if (isMediaSessionActive()) {
                val metadataBuilder = MediaMetadataCompat.Builder() //
                    .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap) //
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, description) //
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, author)
                if (player != null) {
                    if (player!!.duration != 0L) {
                        metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, player!!.duration)
                    }
                }
                metaData = metadataBuilder.build()
                mediaSession!!.setMetadata(metaData)
            }
            if (player != null) {
                // Uses the same tenths scale as applyLinkSettings, read under the last loaded
                // link.
                val speed = StoryPrefs.getSpeed(currentLink).toFloat() / 10f
                // Uses the same action mask as setupMediaSession.
                mediaSession!!.setPlaybackState( //
                    PlaybackStateCompat.Builder() //
                        .setState( //
                            if (isActuallyPlaying()) PlaybackStateCompat.STATE_PLAYING else PlaybackStateCompat.STATE_PAUSED, //
                            player!!.currentPosition, //
                            speed //
                        ) //
                        .setActions( //
                            895L //
                        ) //
                        .build()
                )
            }
            val mediaStyle = MediaStyle() //
                .setShowCancelButton(true) //
                .setCancelButtonIntent(
                    MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_STOP)
                ) //
                .setMediaSession(mediaSession!!.sessionToken) //
                .setShowActionsInCompactView(0, 1, 2)
            builderWithActions.setStyle(mediaStyle).setSubText("")
        } catch (e: Exception) {
            logException(e)
        }
        return builderWithActions.build()
    }

    /**
     * Passes any earlier retry handler to cancelCallbacks first, then schedules one prepare 2 s
     * later.
     */
    private fun retryLoading() {
        logDebugTagged("PlayerService", "$errorCount Retry Loading...")
        if (retryHandler != null) {
            retryHandler!!.cancelCallbacks()
        }
        retryHandler = postDelayedInt(2000) { retryPlayerNow() }
    }

    /**
     * Preparing again reopens the current item after an error; playWhenReady is left as it was.
     */
    private fun retryPlayerNow() {
        if (player != null) {
            player!!.prepare()
        }
    }

    /**
     * Each step has its own try, so a failure in one does not skip the rest. onCreate also calls
     * it, before most fields are set.
     */
    private fun releaseResources() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            stopForeground(STOP_FOREGROUND_DETACH)
        } else {
            stopForeground(true)
        }
        try {
            if (notificationManager != null) {
                notificationManager!!.cancelAll()
            }
        } catch (e: Exception) {
            logException(e)
        }
        try {
            if (player != null) {
                player!!.release()
            }
        } catch (e: Exception) {
            logException(e)
        }
        try {
            if (audioReceiver != null) unregisterReceiver(audioReceiver)
        } catch (e: Exception) {
            logException(e)
        }
        try {
            if (screenReceiver != null) unregisterReceiver(screenReceiver)
        } catch (e: Exception) {
            logException(e)
        }
        try {
            progressTimer?.stop()
        } catch (e: Exception) {
            logException(e)
        }
        try {
            mediaSession?.release()
        } catch (e: Exception) {
            logException(e)
        }
        try {
            sleepTimer?.cancel()
        } catch (e: Exception) {
            logException(e)
        }
        try {
            // Releases both locks, creating the lock objects first if they do not exist yet.
            applyWakeLocks(false)
        } catch (e: Exception) {
            logException(e)
        }
    }

    /**
     * playWhenReady false pauses at once, so the fade-out lowers the volume of a paused player;
     * the next resume fades in from 0 anyway.
     */
    private fun pausePlayback() {
        if (player != null) {
            player!!.playWhenReady = false // pause when loaded
            fadeVolume(false)
        }
    }

    private fun isActuallyPlaying(): Boolean {
        return player != null && player!!.isPlaying && player!!.playbackState == Player.STATE_READY
    }

    /**
     * An idle player, as after an error, is prepared again; with no player the current chapter
     * loads.
     */
    private fun resume() {
        if (player != null) {
            fadeVolume(true)
            player!!.playWhenReady = true // resume when loaded
            if (player!!.playbackState == Player.STATE_IDLE) {
                player!!.prepare()
            }
        } else {
            loadCurrentChapter()
        }
    }

    /**
     * Counter for reportProgress, cycling through 1, 2, 3, 4, 0; saving happens on 0, which is
     * every fifth call.
     */
    private var tick = 0L

    private fun reportProgress() {
        try {
            tick = (tick + 1) % 5
            if (tick == 0L && currentMediaId != null && currentMediaId!!.isNotEmpty() && player != null) {
                tick = 0
                val totalDuration = player!!.duration
                val currentPosition = player!!.currentPosition
                // Saves only when position and duration both exceed 5 s. For 600 000 of 1 200 000
                // ms, 50% and 600000 are saved; with under 5 000 ms left, the saved time is 0.
                if (currentPosition > 5000 && totalDuration > 5000) {
                    val percentageWatched = currentPosition * 100 / totalDuration
                    StoryPrefs.saveContinuePercent(story!!, percentageWatched)
                    StoryPrefs.saveContinueTime(currentMediaId!!, if (totalDuration - currentPosition < 5000) 0L else currentPosition)
                }
            }
        } catch (ex: Exception) {
            logException(ex)
        }
    }

    /**
     * Negative targets become 0, and playback resumes, so seeking while paused starts playing.
     */
    private fun seekTo(position: Long) {
        if (player != null) {
            player!!.seekTo(max(0L, position))
            player!!.playWhenReady = true // resume when loaded
        }
    }

    /**
     * Each callback re-broadcasts an action instead of acting directly. onPlay and onPause both
     * send the RESUME_PAUSE toggle, and onRewind seeks to the start rather than 15 s back.
     */
    private fun setupMediaSession() {
        try {
            mediaSession = MediaSessionCompat(context, getString(R.string.app_name)).apply {
                isActive = true
                setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS or MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS)
            }
            val stateBuilder = PlaybackStateCompat.Builder().setActions(895L)
            // Placeholder metadata with the default cover and app name, shown until
            // buildNotification sets the real metadata.
            if (isMediaSessionActive()) {
                mediaSession!!.setMetadata( //
                    MediaMetadataCompat.Builder() //
                        .putBitmap( //
                            MediaMetadataCompat.METADATA_KEY_ALBUM_ART, //
                            BitmapFactory.decodeResource(context.resources, R.drawable.default_cover) //
                        ) //
                        .putString(MediaMetadataCompat.METADATA_KEY_TITLE, getString(R.string.app_name)) //
                        .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "...") //
                        .build()
                )
            }
            mediaSession!!.setPlaybackState(stateBuilder.build())
            mediaSession!!.setCallback(object : MediaSessionCompat.Callback() {
                override fun onPlay() {
                    super.onPlay()
                    logDebugTagged("PlayerService", "MediaSession onPlay")
                    sendResumePause(context)
                }

                override fun onPause() {
                    super.onPause()
                    logDebugTagged("PlayerService", "MediaSession onPause")
                    sendResumePause(context)
                }

                override fun onSkipToNext() {
                    super.onSkipToNext()
                    logDebugTagged("PlayerService", "MediaSession onSkipToNext")
                    sendNext(context)
                }

                override fun onSkipToPrevious() {
                    super.onSkipToPrevious()
                    logDebugTagged("PlayerService", "MediaSession onSkipToPrevious")
                    sendBack(context)
                }

                override fun onFastForward() {
                    super.onFastForward()
                    logDebugTagged("PlayerService", "MediaSession onFastForward")
                    sendNext15s(context)
                }

                override fun onRewind() {
                    super.onRewind()
                    logDebugTagged("PlayerService", "MediaSession onRewind")
                    sendSeekTo(context, 0)
                }

                override fun onStop() {
                    super.onStop()
                    logDebugTagged("PlayerService", "MediaSession onStop")
                    sendPause(context)
                }

                override fun onSeekTo(pos: Long) {
                    super.onSeekTo(pos)
                    logDebugTagged("PlayerService", "MediaSession onSeekTo")
                    // Converts milliseconds to the seconds that SEEK_TO expects, dropping the
                    // remainder.
                    sendSeekTo(context, (pos / 1000))
                }

            })
            // Publishes the session to browser clients; onCreate reaches this once per service
            // instance.
            sessionToken = mediaSession!!.sessionToken
        } catch (ex: Exception) {
            logException(ex)
        }
    }

    /**
     * Acts on the fourth call and then on every fifth. When the screen has been off for over an
     * hour (3 600 000 ms), it pauses and clears screenOff, so it fires once per screen-off period.
     */
    private fun checkAutoStop() {
        try {
            checkCounter++
            if (checkCounter % 5 == 0) {
                checkCounter = 0
                val currentTime = Calendar.getInstance().timeInMillis
                val diffTime = currentTime - screenOffTime
                if (screenOff && diffTime > 3600 * 1000) {
                    sendPause(context)
                    screenOff = false
                }
            }
        } catch (ex: Exception) {
            logException(ex)
        }
    }

    private fun registerScreenReceiver() {
        try {
            val config = StoryStore.getConfig()
            // Registered only when the config enables auto stop; otherwise screenOff stays false
            // and checkAutoStop never pauses.
            if (config != null && config.activeAutoStop) {
                val filter = IntentFilter()
                filter.addAction(Intent.ACTION_SCREEN_ON)
                filter.addAction(Intent.ACTION_SCREEN_OFF)
                screenReceiver = object : BroadcastReceiver() {
                    override fun onReceive(context: Context, intent: Intent) {
                        try {
                            val action = intent.action
                            if (action != null) {
                                if (action == Intent.ACTION_SCREEN_OFF) {
                                    logDebugTagged("PlayerService", "ACTION_SCREEN_OFF")
                                    screenOff = true
                                    screenOffTime = Calendar.getInstance().timeInMillis
                                }
                                if (action == Intent.ACTION_SCREEN_ON) {
                                    logDebugTagged("PlayerService", "ACTION_SCREEN_ON")
                                    screenOff = false

                                }
                            }
                        } catch (ex: Exception) {
                            logException(ex)
                        }
                    }
                }
                context.registerReceiver(screenReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
            } else {
                logDebugTagged("PlayerService", "Not Active Auto Stop")
            }
        } catch (ex: Exception) {
            logException(ex)
        }
    }

    /**
     * Creates a high-performance Wi-Fi lock and a partial CPU wake lock on first use. Each call
     * releases whichever lock is held before acquiring it again when active, so repeated true
     * calls keep one hold each.
     */
    private fun applyWakeLocks(active: Boolean) {
        //Wi-Fi
        try {
            if (wifiLock == null) {
                wifiLock = (this.applicationContext.getSystemService(WIFI_SERVICE) as WifiManager).createWifiLock(
                    WifiManager.WIFI_MODE_FULL_HIGH_PERF,
                    getString(R.string.app_name)
                )
            }
            if (wifiLock!!.isHeld) wifiLock!!.release()
            if (active) wifiLock!!.acquire()
        } catch (ex: Exception) {
            logException(ex)
        }
        //CPU
        try {
            if (wakeLock == null) {
                wakeLock = (getSystemService(POWER_SERVICE) as PowerManager).newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK,
                    getString(R.string.app_name)
                )
            }
            if (wakeLock!!.isHeld) wakeLock!!.release()
            // The 2-hour timeout starts again on each acquire, and each player state change while
            // playing acquires again.
            if (active) wakeLock!!.acquire(2 * 60 * 60 * 1000L /*2 hour*/)
        } catch (ex: Exception) {
            logException(ex)
        }
    }
}
