/*
 * Receives Firebase Cloud Messaging data messages, turns them into system notifications, and keeps
 * the registration token in KeyValueStore under "TokenFCM". Fields flow from onMessageReceived to
 * initPush, which either shows the notification at once or, when an image url is present, first
 * starts loadBitmap from the main thread and shows the notification from the load callback.
 * showNotification builds the tap action and channel, posts on the main thread under a random id,
 * and briefly wakes the screen. Errors at each stage are caught and logged or printed, not
 * rethrown.
 */
package net.valrotra.core.firebase

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.RingtoneManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import androidx.core.app.NotificationCompat
import net.valrotra.story.R
import app.util.AvatarLoadListener
import app.util.getOrDefault
import app.util.isAdminUser
import app.util.loadBitmap
import app.util.logDebugTagged
import app.util.logException
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import net.valrotra.core.database.KeyValueStore
import net.valrotra.core.view.splash.StartActivity
import java.util.Random

class CloudMessage : FirebaseMessagingService() {

    override fun onCreate() {
        super.onCreate()
        logDebugTagged(TAG, "onCreate")
    }

    override fun onDestroy() {
        super.onDestroy()
        logDebugTagged(TAG, "onDestroy")
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        logDebugTagged(TAG, "onMessageReceived")
        try {
            val data = remoteMessage.data
            // Each payload field goes through getOrDefault with a fallback and is cast to String.
            // Only the data map is read, not a notification payload.
            val channel = getOrDefault(data, "channel", "Thông báo") as String
            val title = getOrDefault(data, "title", "Thông báo") as String
            val body = getOrDefault(data, "body", "...") as String
            val image = getOrDefault(data, "image", "") as String
            val sound = getOrDefault(data, "sound", "") as String
            val link = getOrDefault(data, "url", "") as String
            val json = getOrDefault(data, "json", "") as String
            // Payload contents reach the debug log only when isAdminUser() returns true.
            if (isAdminUser()) {
                logDebugTagged(TAG, "channel: $channel")
                logDebugTagged(TAG, "title: $title")
                logDebugTagged(TAG, "body: $body")
                logDebugTagged(TAG, "image: $image")
                logDebugTagged(TAG, "url: $link")
                logDebugTagged(TAG, "json: $json")
            }
            initPush(this, channel, title, body, image, link, sound, json)
        } catch (e: Exception) {
            logException(e)
        }
    }

    /**
     * Called when FCM issues or rotates the registration token; the new value overwrites any
     * stored one.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        logDebugTagged(TAG, "Token -> $token")
        saveToken(token)
    }

    companion object {

        private const val TAG = "CloudMessage"

        /**
         * Empty until a token has been stored by onNewToken or initialize.
         */
        fun getToken(): String {
            return KeyValueStore.getString("TokenFCM", "")
        }

        /**
         * Exceptions thrown while scheduling are logged here. Those from the image path occur
         * later on the main thread and are handled inside loadImageAndNotify.
         */
        fun initPush(context: Context, channel: String, title: String, body: String, image: String, url: String, sound: String, json: String) {
            logDebugTagged(TAG, "initPush")
            try {
                if (image.isNotEmpty()) {
                    // The image path returns immediately; the notification appears only after
                    // loadBitmap reports success or failure, and a failure still shows it with the
                    // app icon.
                    Handler(Looper.getMainLooper()).post { loadImageAndNotify(image, context, channel, title, body, url, sound, json) }
                } else {
                    showNotification(context, channel, title, body, url, sound, json, null)
                }
            } catch (e: Exception) {
                logException(e)
            }
        }

        fun initialize() {
            val task = FirebaseMessaging.getInstance().token
            // Asks Firebase for the current token asynchronously, and handleTokenTask stores it
            // when the task finishes. getToken may therefore still return empty right after this
            // call.
            task.addOnCompleteListener { callback -> handleTokenTask(callback) }
        }

        fun saveToken(token: String) {
            KeyValueStore.putString("TokenFCM", token)
        }

        private fun loadImageAndNotify(image: String, context: Context, channel: String, title: String, body: String, url: String, sound: String, json: String) {
            loadBitmap(image, object : AvatarLoadListener {
                override fun onLoadFailed() {
                    try {
                        showNotification(context, channel, title, body, url, sound, json, null)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onLoadSuccess(bm: Bitmap) {
                    try {
                        showNotification(context, channel, title, body, url, sound, json, bm)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
        }

        private fun handleTokenTask(task: Task<*>) {
            try {
                if (task.isSuccessful) {
                    // A failed task, a null result or an empty token leaves the previously stored
                    // token untouched.
                    val token = task.result as String?
                    if (token != null && token.length > 0) {
                        saveToken(token)
                    }
                }
            } catch (e: Exception) {
                logException(e)
            }
        }

        private fun showNotification(context: Context, channel: String, title: String, body: String, url: String, sound: String, json: String, bm: Bitmap?) {
            logDebugTagged(TAG, "pushNotification")
            try {
                var pendingIntent: PendingIntent
                // A non-empty url makes a tap open it in any app that handles ACTION_VIEW.
                // Otherwise the tap launches StartActivity, passing json, or null when json is
                // empty.
                if (url.length > 0) {
                    var flags = PendingIntent.FLAG_UPDATE_CURRENT
                    // FLAG_IMMUTABLE exists only from API 23 (M), so older versions get
                    // FLAG_UPDATE_CURRENT alone. With request code 0, a later message with an
                    // equal url intent updates the same PendingIntent.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    }
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    pendingIntent = PendingIntent.getActivity(context, 0, intent, flags)
                } else {
                    pendingIntent = StartActivity.createLaunchIntent(context, if (json.length == 0) null else json)
                }
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    // The channel id and visible name are both the payload's channel string.
                    // Recreating an existing id keeps its current importance, so repeating this
                    // for each message is allowed.
                    val notificationChannel = NotificationChannel(channel, channel, NotificationManager.IMPORTANCE_DEFAULT)
                    notificationManager.createNotificationChannel(notificationChannel)
                }
                // Without a loaded bitmap, the app icon is decoded and used as the large icon.
                val iconBitmap = bm ?: android.graphics.BitmapFactory.decodeResource(context.resources, R.drawable.icon)
                val builder = NotificationCompat.Builder(context, channel)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setSubText("")
                    .setLargeIcon(iconBitmap)
                    .setSmallIcon(R.drawable.icon)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                // Only the exact value "default" sets the system notification sound on the
                // builder; an empty or any other value sets none.
                if ("default" == sound) {
                    val defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                    builder.setSound(defaultSound)
                }
                // notify is posted to the main thread, while the wake lock below is taken at once
                // on the current thread.
                Handler(Looper.getMainLooper()).post { postNotification(context, builder) }
                try {
                    val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
                    // ACQUIRE_CAUSES_WAKEUP with a dim screen lock turns the screen on, and the
                    // 6000 ms timeout releases the lock without a release call. Its own try block
                    // keeps a failure here from affecting the posted notification.
                    val lock = powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP or PowerManager.SCREEN_DIM_WAKE_LOCK, context.packageName + ":notificationLock")
                    lock.acquire(6000)
                } catch (e: Exception) {
                    logException(e)
                }
            } catch (e: Exception) {
                logException(e)
            }
        }

        private fun postNotification(context: Context, builder: NotificationCompat.Builder) {
            try {
                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // A random id per post means new notifications normally stack instead of replacing
                // earlier ones; a repeated id would replace that notification.
                notificationManager.notify(Random().nextInt(), builder.build())
            } catch (e: Exception) {
                logException(e)
            }
        }
    }
}
