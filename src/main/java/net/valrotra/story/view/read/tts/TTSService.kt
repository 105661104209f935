/*
 * Runs text-to-speech playback as a foreground service, showing a media notification for the
 * current story and chapter. Starting the service runs onCreate, which clears leftover state,
 * creates the notification channel and media session, registers a broadcast receiver and posts the
 * first notification. Notification buttons and matching broadcasts both reach handleIntent, which
 * turns each button's action string into an event for the player or stops the service. A
 * "TTS_UPDATE" event rebuilds the notification from the player's current story, chapter and
 * playing state. The avatar bitmap and its link are cached between rebuilds, and onDestroy calls
 * release to undo the setup.
 */
package net.valrotra.story.view.read.tts

import org.greenrobot.eventbus.Subscribe

import net.valrotra.story.R

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ServiceInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.AudioManager
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.PowerManager
import android.support.v4.media.session.MediaSessionCompat
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import net.valrotra.story.view.read.ServiceCompat
import net.valrotra.story.view.read.ContextCompat

import app.util.AvatarLoadListener
import app.util.getAppContext
import app.util.loadBitmap
import app.util.logDebug
import app.util.logDebugTagged
import app.util.logException
import app.util.postEvent
import app.util.registerIfAbsent
import app.util.unregisterSubscriber

import java.util.Random


/**
 * These private extensions let the code read the player's current story, chapter and playing state
 * as properties of TtsPlayer; each read calls the matching companion getter again.
 */
private val TtsPlayer.Companion.currentStory get() = getCurrentStory()
private val TtsPlayer.Companion.currentChap get() = getCurrentChap()
private val TtsPlayer.Companion.isPlaying get() = isPlaying()

class TTSService : Service() {
    companion object {
        /** Create notification action  */
        fun getActionPendingIntent(context: Context, action: String): PendingIntent {
            val intent = Intent()
            // The "TTS" action and the "TTS_ACTION" extra are what handleIntent checks to route a
            // tap back to the service.
            intent.action = "TTS"
            intent.setPackage(context.packageName)
            intent.setClass(context, TTSService::class.java)
            intent.component = ComponentName(context, TTSService::class.java)
            intent.putExtra("TTS_ACTION", action)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            val flag: Int
            // FLAG_IMMUTABLE is added only from API 23 (M); earlier versions get
            // FLAG_UPDATE_CURRENT alone.
            flag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT
            // A random request code gives each button its own PendingIntent. Intent matching
            // ignores extras, so with a shared code the play/pause and stop buttons could share
            // one PendingIntent whose extra is overwritten by the last call.
            return PendingIntent.getService(
                context, Random().nextInt(), intent,
                flag
            )
        }
        fun startService() {
            logDebugTagged("TTS Service", "Start TTS Service")
            val intent = Intent(
                getAppContext(),
                TTSService::class.java
            )
            // From API 26 (O) a background start needs startForegroundService, and the service
            // must then call startForeground; onCreate meets this through updateNotification.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getAppContext().startForegroundService(intent)
            } else {
                getAppContext().startService(
                    intent
                )
            }
        }
        fun start() = startService()
        fun stop() = stopService()
        fun stopService() {
            logDebugTagged("TTS Service", "Stop TTS Service")
            getAppContext().stopService(
                Intent(
                    getAppContext(),
                    TTSService::class.java
                )
            )
        }
    }

    // Set to this in onCreate before any other setup step, because initMediaSession and
    // buildNotification read it.
    private lateinit var serviceContext: TTSService
    private var intentReceiver: BroadcastReceiver? = null
    private var secondaryReceiver: BroadcastReceiver? = null
    private var notificationManager: NotificationManagerCompat? = null
    private var wifiLock: WifiManager.WifiLock? = null
    private var wakeLock: PowerManager.WakeLock? = null
    private var mediaSession: MediaSessionCompat? = null
    // Cached avatar, paired with avatarLink so a new story's avatar triggers a reload.
    private var avatarBitmap: Bitmap? = null
    private var avatarLink = ""
    // A fixed id, so each startForeground call replaces the same notification instead of adding
    // another.
    private val notificationId = 6666
    // Used as both notification channel id and name; it stays empty until initMediaSession sets
    // it.
    private var appName: String = ""

    private fun handleIntent(intent: Intent?) {
        // Null intents can arrive through onStartCommand and are ignored.
        if (intent == null || intent.action == null) return
        logDebugTagged("TTS Service", "Action: " + intent.action)
        when (intent.action) {
            AudioManager.ACTION_AUDIO_BECOMING_NOISY -> {
                // Received, but no action is taken
            }
            "TTS" -> {
                val bundle: Bundle? = intent.extras
                val bundleAction = bundle?.getString("TTS_ACTION")
                logDebug("handleIntent : $bundleAction")
                if (bundleAction != null) {
                    // "TTS_SERVICE_STOP" posts "TTS_PAUSE" before stopSelf so the player pauses
                    // first. Any other action, such as "TTS_PLAY_PAUSE", is forwarded unchanged as
                    // an event.
                    when (bundleAction) {
                        "TTS_SERVICE_STOP" -> {
                            postEvent("TTS_PAUSE")
                            stopSelf()
                        }
                        else -> {
                            postEvent(bundleAction)
                        }
                    }
                }
            }
        }
    }
    /** Send Update Notification */
    private fun updateNotification() {
        Log.e("TTS Service", "updateNotification")
        try {
            val notification: Notification = buildNotification()

            // The media-playback service type is passed only from API 29 (Q); below that the value
            // is 0.
            val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK
            else 0

            ServiceCompat.startForeground(
                this,
                notificationId,
                notification,
                type
            )
            // Load the avatar only while none is cached for the current story's avatar. The
            // callback stores the bitmap before calling updateNotification again, so the second
            // pass skips loading and the recursion ends. On error nothing changes.
            val avatar = TtsPlayer.currentStory?.avatar.toString()
            if (avatarBitmap == null || avatarLink != avatar) {
                loadBitmap(avatar, object : AvatarLoadListener {
                    override fun onLoadFailed(): Unit {
                    }

                    override fun onLoadSuccess(bitmap: Bitmap) {
                        avatarBitmap = bitmap
                        avatarLink = avatar
                        updateNotification()
                    }
                })
            }
        } catch (e: Exception) {
            logException(e)
        }
    }
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }
    override fun onCreate() {
        logDebugTagged("TTS Service", "onCreate")
        super.onCreate()

        serviceContext = this

        // Runs release on the fresh instance before setup, which also unregisters the event bus
        // subscriber; registration happens again at the end of onCreate.
        release()
        initMediaSession()
        registerActionReceiver()
        // Posting the notification here makes the service foreground soon after
        // startForegroundService.
        updateNotification()

        // Register Event bus
        registerIfAbsent(this)
    }
    override fun onDestroy() {
        logDebugTagged("TTS Service", "onDestroy")
        super.onDestroy()
        release()
    }
    @Subscribe
    fun onEventBus(action: String) {
        // Only "TTS_UPDATE" rebuilds the notification; every other string on the bus is ignored
        // here.
        if (action == "TTS_UPDATE") {
            updateNotification()
        }
    }
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        logDebugTagged("TTS Service", "onStartCommand")
        // Actions from notification taps arrive here, while broadcasts with the same action arrive
        // through intentReceiver; both paths use handleIntent.
        handleIntent(intent)
        return super.onStartCommand(intent, flags, startId)
    }
    /** Create notification  */
    private fun buildNotification(): Notification {
        val storyName = TtsPlayer.currentStory?.title
        val chapName = TtsPlayer.currentChap?.title
        var resId = R.drawable.ic_play_green
        var actionName = "Play"
        // The button shows the opposite of the current state: while playing it is a pause icon
        // labelled "Pause", otherwise a play icon labelled "Play".
        if (TtsPlayer.isPlaying) {
            resId = R.drawable.ic_pause_orange
            actionName = "Pause"
        }
        // Falls back to the bundled R.drawable.read image until an avatar bitmap has loaded.
        val largeIcon= if(avatarBitmap != null) avatarBitmap!! else BitmapFactory.decodeResource(
            serviceContext.resources,
            R.drawable.read
        )
        // The channel id is appName, so initMediaSession must already have created that channel
        // and set the name.
        val builder = NotificationCompat.Builder(this, appName)
        // The builder gets two setLargeIcon calls; the later one with largeIcon is the icon the
        // notification shows.
        builder
            .setLargeIcon(
                BitmapFactory.decodeResource(
                serviceContext.resources,
                R.mipmap.ic_launcher
)
            )
            .setSmallIcon(R.mipmap.ic_notification)
            .setLargeIcon(largeIcon)
            .setOnlyAlertOnce(true)
            .setContentTitle(storyName)
            .setContentText(chapName)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)

        //Thêm nút play/pause
        builder.addAction(
            resId, actionName,
            getActionPendingIntent(
                serviceContext, "TTS_PLAY_PAUSE"
            )
        )

        //Thêm nút đóng
        builder.addAction(
            R.drawable.ic_stop_,
            "Stop",
            getActionPendingIntent(
                serviceContext,
                "TTS_SERVICE_STOP"
            )
        )

        //Setup kiểu hiển thị
        val mediaStyle = androidx.media.app.NotificationCompat.MediaStyle()
            .setShowActionsInCompactView(0)
            .setMediaSession(mediaSession!!.sessionToken)
        // The compact view shows action index 0, the play/pause button. The style reads
        // mediaSession with !!, so initMediaSession must run before any build.
        builder.setStyle(mediaStyle)
        return builder.build()
    }

    private fun initMediaSession() {
        // appName must be set before the channel and the builder use it as an id.
        appName= serviceContext.getString(
            R.string.app_name
        )
        notificationManager = NotificationManagerCompat.from(this)
        // Notification channels exist only from API 26. IMPORTANCE_LOW together with
        // setOnlyAlertOnce keeps repeated rebuilds silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val mChannel = NotificationChannel(
                appName,
                appName,
                NotificationManager.IMPORTANCE_LOW
            )
            mChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            mChannel.setShowBadge(false)
            notificationManager.createNotificationChannel(mChannel)
        }
        mediaSession = MediaSessionCompat(serviceContext, getString(R.string.app_name))
    }
    private fun registerActionReceiver() {
        // The receiver sends broadcasts to the same handleIntent used for start commands.
        // ACTION_MEDIA_BUTTON is in the filter, but handleIntent has no branch for it, so it is
        // ignored there.
        intentReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                handleIntent(intent)
            }
        }
        val filter = IntentFilter()
        filter.addAction("TTS")
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
        filter.addAction(Intent.ACTION_MEDIA_BUTTON)
        filter.priority = IntentFilter.SYSTEM_HIGH_PRIORITY
        ContextCompat.registerReceiver(
            serviceContext,
            intentReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }
    private fun release() {
        logDebugTagged("TTS Service", "release")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From API 24 (N), DETACH leaves the notification posted after leaving the foreground,
            // and cancelAll then removes it; earlier versions remove it through
            // stopForeground(true).
            stopForeground(STOP_FOREGROUND_DETACH)
        } else {
            stopForeground(true)
        }
        // Each cleanup step has its own try, so one failure, such as unregistering a receiver that
        // was never registered, does not skip the later steps.
        try {
            if (notificationManager != null) notificationManager!!.cancelAll()
        } catch (e: Exception) {
            logException(e)
        }
        try {
            if (intentReceiver != null) unregisterReceiver(intentReceiver)
        } catch (e: Exception) {
            logException(e)
        }

        try {
            if (mediaSession != null) mediaSession!!.release()
        } catch (e: Exception) {
            logException(e)
        }
        try {
            if (secondaryReceiver != null) unregisterReceiver(secondaryReceiver)
        } catch (e: Exception) {
            logException(e)
        }
        try {
            // Passing false releases any held locks without taking new ones.
            acquireLocks(false)
        } catch (e: Exception) {
            logException(e)
        }

        //Unregister event bus
        unregisterSubscriber(this)
    }
    private fun acquireLocks(acquire: Boolean) {
        try {
            if (wifiLock == null) {
                wifiLock =
                    (applicationContext.getSystemService(WIFI_SERVICE) as WifiManager).createWifiLock(
                        WifiManager.WIFI_MODE_FULL_HIGH_PERF,
                        getString(R.string.app_name)
                    )
            }
            // A held lock is released before any new acquire, so repeated calls never stack holds
            // on the lock.
            if (wifiLock!!.isHeld) wifiLock!!.release()
            if (acquire) wifiLock!!.acquire()
        } catch (e: Exception) {
            logException(e)
        }
        try {
            if (wakeLock == null) {
                wakeLock =
                    (getSystemService(POWER_SERVICE) as PowerManager).newWakeLock(
                        PowerManager.PARTIAL_WAKE_LOCK,
                        getString(R.string.app_name)
                    )
            }
            if (wakeLock!!.isHeld) wakeLock!!.release()
            // The wake lock times out after 2 × 60 × 60 × 1000 = 7,200,000 ms, even if it is never
            // released.
            if (acquire) wakeLock!!.acquire(2 * 60 * 60 * 1000L) // 2 hours
        } catch (e: Exception) {
            logException(e)
        }
    }
}
