/*
 * Application base that records itself in instance, hooks the ads coordinator and ActivityTracker
 * into activity lifecycle events, and defers the rest of start-up. After a delay of 3000,
 * onDelayedStart initialises Billing, then the toast style, then Firebase. Firebase subscribes to
 * two fixed topics at once and, after a further 10 * 1000, to topics read from ConfigStore.
 */
package app.res

import android.view.Gravity
import androidx.multidex.MultiDexApplication
import app.ads.AdsCoordinator
import app.config.ConfigStore
import app.font.FontManager
import app.toast.Toaster
import app.util.logDebug
import app.util.logException
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import net.valrotra.core.inappbilling.Billing
import java.util.HashMap

abstract class AppBase : MultiDexApplication() {

    lateinit var mainClazz: Class<*>

    val cache = HashMap<Any, Any>()
    val adsCoordinator = AdsCoordinator()

    override fun onCreate() {
        super.onCreate()
        // Set before anything else so that code reached from onCreate can read AppBase.instance;
        // reading it before this throws, since it is lateinit.
        instance = this

        adsCoordinator.registerLifecycle(this)
        ActivityTracker.registerLifecycle(this)

        app.util.postDelayedInt(3000) { onDelayedStart(this) }
    }

    private fun initToaster() {
        try {
            Toaster.Config.getInstance()
                .tintIcon(true)
                .setToastTypeface(FontManager.getFont())
                .setTextSize(15)
                .setGravity(Gravity.CENTER, 0, 300)
                .allowQueue(false)
                .apply()
        } catch (e: Exception) {
            logException(e)
        }
    }

    private fun initFirebase() {
        FirebaseApp.initializeApp(this)
        FirebaseMessaging.getInstance().subscribeToTopic("all")
        FirebaseMessaging.getInstance().subscribeToTopic("android")
        app.util.postDelayedInt(10 * 1000, ::subscribeTopics)
    }

    companion object {

        lateinit var instance: AppBase

        /**
         * Does nothing if the config or its topic map is null. Each entry's key is a topic,
         * subscribed when its value is true and unsubscribed when false.
         */
        private fun subscribeTopics() {
            ConfigStore.loadConfig()?.subsTopicFCM?.forEach {
                val platform = it.key
                if (it.value) {
                    FirebaseMessaging.getInstance().subscribeToTopic(platform)
                    logDebug("Subscribe Topic $platform")
                } else {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(platform)
                    logDebug("UnSubscribe Topic $platform")
                }
            }
        }

        private fun onDelayedStart(app: AppBase) {
            Billing.init()
            app.initToaster()
            app.initFirebase()
        }
    }
}
