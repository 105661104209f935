/*
 * Runs the launch screen: it keeps the system splash up while it starts app services, fetches a
 * remote config, and then opens the main screen, shows an update or maintenance dialog, or
 * retries. getContentView must run before initArguments, because initArguments uses the splash
 * object and the binding that getContentView sets. loadData then routes by the build's config type
 * into fetchConfig and checkVersion. Those two share the cancelled, delayStarted and
 * versionChecked flags, so late network replies, repeated schedules and a destroyed screen cannot
 * lead to a second run. createLaunchIntent builds a PendingIntent that reopens this screen with a
 * JSON payload.
 */
package net.valrotra.core.view.splash

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils

import androidx.core.splashscreen.SplashScreen
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen

import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.messaging.FirebaseMessaging

import app.api.ApiCallback
import app.api.ApiClient
import app.api.ApiResponse
import app.api.ResponseCode
import app.binding.ProgressImageBinding
import app.config.ConfigStore
import app.deviceid.GaidManager
import net.valrotra.story.R
import app.res.AppBase
import app.time.TimeSync
import app.time.LinkOpener
import app.util.fromJson
import app.util.getColorResourceValue
import app.util.hide
import app.util.isAdminUser
import app.util.logDebugTagged
import app.util.logException
import app.util.postDelayedInt
import app.util.setTextColorValue
import app.util.showShortToast
import app.util.toJson

import com.google.android.gms.common.GoogleApiAvailability

import app.init.AppInit

import retrofit2.Call

import java.util.Random

import net.valrotra.core.config.ConfigBase
import net.valrotra.core.config.ConstBase
import net.valrotra.core.config.IRIS
import net.valrotra.core.firebase.CloudMessage
import net.valrotra.core.inappbilling.donate.DonateDB
import net.valrotra.core.view.base.BaseActivity
import net.valrotra.core.view.base.BaseDialog

import typeconfig.TypeConfig

class StartActivity : BaseActivity() {

    /**
     * Set once the one-second wait before checkVersion is queued. This covers both ONE_SHOT's
     * cached-config path and a later fetch success, so the wait is scheduled only once.
     */
    private var delayStarted = false
    /**
     * Set by cancelPending when the screen moves on or is destroyed. Fetch callbacks, retries and
     * checkVersion read it, so none of them act after that point.
     */
    private var cancelled = false
    /**
     * Makes checkVersion act only once, even if it is scheduled again.
     */
    private var versionChecked = false

    private lateinit var splashScreen: SplashScreen

    // Keeps the system splash screen visible while true
    private var keepSplash = true

    private var timer: CountDownTimer? = null
    /**
     * Holds only the latest request; each retry overwrites it, so cancelPending cancels just the
     * newest call.
     */
    private var configCall: Call<*>? = null

    private val tag = "SplashActivity"

    fun getTag(): String {
        return tag
    }

    lateinit var binding : ProgressImageBinding

    override fun getContentView(): View {
        // initArguments registers the keep-on-screen condition on this object, so this assignment
        // has to happen first or the lateinit access fails.
        splashScreen = installSplashScreen()
        binding = ProgressImageBinding.inflate(LayoutInflater.from(this))
        return binding.root
    }

    companion object {
        /**
         * A String is stored as-is and any other object is serialized to JSON under the key json.
         * Null leaves the bundle empty, so initArguments finds no payload and runs the normal
         * splash.
         */
        fun createLaunchIntent(context: Context, data: Any?): PendingIntent {
            val intent = Intent(context, StartActivity::class.java)
            val bundle = Bundle()
            if (data != null) {
                if (data is String) {
                    bundle.putString("json", data)
                } else {
                    bundle.putString("json", toJson(data))
                }
            }
            intent.putExtras(bundle)
            // NEW_TASK lets a context that is not an activity start it; CLEAR_TOP removes
            // activities above an existing instance of this screen.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP

            var flags = PendingIntent.FLAG_UPDATE_CURRENT
            // FLAG_IMMUTABLE exists from API 23 on, so it is added only there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags = flags or PendingIntent.FLAG_IMMUTABLE
            }

            // A random request code keeps separate PendingIntents apart. Intent matching ignores
            // extras, so a shared code plus FLAG_UPDATE_CURRENT would replace an earlier one's
            // payload.
            return PendingIntent.getActivity(context, Random().nextInt(), intent, flags)
        }
    }

    override fun initArguments(arguments: Bundle?) {
        // Only showUpdateDialog clears keepSplash; the other paths leave the splash up until this
        // activity finishes.
        splashScreen.setKeepOnScreenCondition { keepSplash }

        // These start before the payload check, so they run even when a cached config sends the
        // user straight on.
        GaidManager.requestAdvertisingId()

        // Sync time
        TimeSync.requestSync()

        // Initialize services
        AppInit.init()
        DonateDB.syncDbServer()
        CloudMessage.initialize()

        if (arguments != null && arguments.containsKey("json")) {
            val json = arguments.getString("json")
            // proceedToMain opens the main screen with null data, so the payload reaches it only
            // through the app cache under this key.
            AppBase.instance.cache.put("json", json!!)
            // With a cached config a launch with a payload skips the splash UI, services and network
            // routing entirely.
            if (ConfigStore.loadConfig() != null) {
                proceedToMain()
                finish()
                return
            }
        }

        binding.progressView.setIndicator(ConstBase.indicator)
        binding.textView.text = ConstBase.name
        if (ConstBase.animLogo){
            val animation = AnimationUtils.loadAnimation(mActivity, R.anim.logo)
            binding.imageView.startAnimation(animation)
        }
        // A zero width or height in ConstBase keeps the layout's own size for that side.
        if (ConstBase.widthLogo != 0){
            binding.imageView.layoutParams.width = ConstBase.widthLogo
        }
        if (ConstBase.heightLogo != 0){
            binding.imageView.layoutParams.height = ConstBase.heightLogo
        }

        // Returns at once for users who are not admins.
        initServices()
    }

    override fun loadData() {
        // If initArguments already moved on, the activity is finishing and no config routing or
        // fetch starts.
        if (isFinishing) return
        checkNetworkThenRoute()
    }

    /**
     * After opening the main screen, cancelPending stops the pending config request and sets
     * cancelled, so retries and late callbacks do nothing.
     */
    private fun proceedToMain() {
        openActivity(AppBase.instance.mainClazz, null)
        cancelPending()
        finish()
    }

    private fun scheduleMainAfterDelay() {
        if (delayStarted) return
        delayStarted = true
        // Example: fetch success at t, then checkVersion at t+1s. If the screen is cancelled in
        // between, checkVersion returns early.
        postDelayedInt(1_000) { checkVersion() }
    }

    override fun onDestroy() {
        super.onDestroy()
        cancelPending()
    }

    private fun cancelPending() {
        timer?.cancel()
        configCall?.cancel()
        cancelled = true
    }

    private fun fetchConfig() {
        configCall = ApiClient.enqueue(
            IRIS.config(),
            hashMapOf("package" to packageName),
            1,
            object : ApiCallback {
                override fun onResponse(request: ApiResponse) {
                    request.disableLogging()
                    try {
                        // Only a SUCCESS status with a body that parses is saved. A parse
                        // exception falls through to the same failure path as a bad status.
                        if (request.status == ResponseCode.SUCCESS) {
                            ConfigStore.saveConfig(fromJson(request.body, Any::class.java))
                            ConfigStore.refreshConfig()
                            // A late success still keeps the config, but a destroyed or
                            // cancelled activity goes no further.
                            if (!cancelled) scheduleMainAfterDelay()
                            return
                        }
                    } catch (e: Exception) {
                        logException(e)
                    }

                    if (cancelled) return

                    // The toast appears only when no config has ever been saved, and only for
                    // ONE_SHOT or ALWAYS. With an older config saved, the retry runs silently.
                    if (ConfigStore.loadConfig() == null) {
                        when (ConstBase.typeConfig) {
                            TypeConfig.ONE_SHOT, TypeConfig.ALWAYS -> showShortToast("L\u1ed7i k\u1ebft n\u1ed1i server, h\u00e3y ki\u1ec3m tra l\u1ea1i m\u1ea1ng internet 4G/Wifi")
                            TypeConfig.NO_NEED -> {
                                // no toast
                            }
                        }
                    }

                    // Retries every five seconds until one call succeeds or the screen is
                    // cancelled. Example: fail, fail, success gives two retries, then
                    // scheduleMainAfterDelay.
                    postDelayedInt(5_000) { if (!cancelled) fetchConfig() }
                }
            })
    }

    private fun checkVersion() {
        try {
            // Guards against a second run from any repeated schedule, and a run after the splash
            // closed.
            if (versionChecked || cancelled) return
            versionChecked = true
            // The checks run in order (min, target, maintenance), so a forced update wins over an
            // optional one and both win over maintenance. For example, min 20 and target 25 give
            // the optional dialog. With no saved config, control goes straight to proceedToMain.
            ConfigStore.loadConfig()?.let { config ->
                // 23 is this build's version code
                if (config.version.min > 23) {
                    return showUpdateDialog(config, isMandatory = true, maintenance = false)
                }
                if (config.version.target > 23) {
                    return showUpdateDialog(config, isMandatory = false, maintenance = false)
                }
                if (config.version.maintenance.isNotEmpty()) {
                    return showUpdateDialog(config, isMandatory = true, maintenance = true)
                }
            }

            proceedToMain()
        } catch (e: Exception) {
            logException(e)
        }
    }

    private fun showUpdateDialog(config: ConfigBase, isMandatory: Boolean, maintenance: Boolean) {
        // Lets the system splash go so the dialog can be seen on top of the progress layout.
        keepSplash = false

        object : BaseDialog(mActivity, R.layout.dialogMessage) {
            override fun initView() {
                // Not cancelable, so back or an outside tap cannot close a mandatory or
                // maintenance dialog and leave the screen stuck.
                setCancelable(false)
                btnCancel.setTextColorValue(getColorResourceValue(R.color.buttonText))
                btnOK.setTextColorValue(getColorResourceValue(R.color.buttonText))
                tvTitle.text = getString(R.string.dialogTitle)
                tvMessage.setTextColorValue(getColorResourceValue(R.color.messageText))

                // Maintenance has one button, and it closes this screen without opening the main
                // one.
                if (maintenance) {
                    tvMessage.text = config.version.maintenance
                    btnCancel.hide()
                    btnOK.text = "OK"
                    btnOK.setOnClickListener {
                        dismiss()
                        this@StartActivity.finish()
                    }
                } else {
                    tvMessage.text = config.version.news

                    // Only an optional update gets the later button, which continues to the main
                    // screen; a mandatory one leaves Update as the only way forward.
                    if (!isMandatory) {
                        btnCancel.text = "\u0110\u1ec3 sau".uppercase()
                        btnCancel.setOnClickListener {
                            dismiss()
                            proceedToMain()
                        }
                    } else {
                        btnCancel.hide()
                    }

                    btnOK.text = "Update".uppercase()
                    btnOK.setOnClickListener {
                        try {
                            dismiss()
                            // An empty link falls back to this package's Play Store page.
                            val url = if (config.version.link.isEmpty()) {
                                "https://play.google.com/store/apps/details?id=${this@StartActivity.packageName}"
                            } else {
                                config.version.link
                            }
                            LinkOpener.openLink(mActivity, url)
                            this@StartActivity.finish()
                        } catch (e: Exception) {
                            logException(e)
                        }
                    }
                }
            }
        }.show()
    }

    private fun initServices() {
        try {

            // All that follows only turns on crash collection and logs diagnostics, and only for
            // admin users.
            if (!isAdminUser()) return

            // Firebase Crashlytics
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)

            // Build info
            logDebugTagged(tag, "VERSION_CODE: 23")
            // These are fixed text values, not read from the build configuration.
            logDebugTagged(tag, "DEBUG: false")
            logDebugTagged(tag, "BUILD_TYPE: release")

            // Play Services check
            val googlePlayServices = if (checkPlayServices(this)) "Available" else "Unknown"
            logDebugTagged(tag, "GooglePlayServices: $googlePlayServices")

            // Firebase Messaging Token
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                try {
                    if (task.isSuccessful) {
                        val token = task.result
                        logDebugTagged(tag, "Firebase FCM : $token")
                    }
                } catch (ex: Exception) {
                    logException(ex)
                }
            }

            // Firebase Installation
            FirebaseInstallations.getInstance().getToken(false).addOnCompleteListener { task ->
                try {
                    if (task.isSuccessful) {
                        val token: String = task.result.token
                        logDebugTagged(tag, "Firebase Install : $token")
                    }
                } catch (ex: Exception) {
                    logException(ex)
                }
            }

            // Firebase Installation ID
            FirebaseInstallations.getInstance().getId().addOnCompleteListener { task ->
                try {
                    if (task.isSuccessful) {
                        val token = task.result
                        logDebugTagged(tag, "Firebase ID : $token")
                    }
                } catch (ex: Exception) {
                    logException(ex)
                }
            }
        }catch (ex: Exception){
            logException(ex)
        }
    }

    // Check Google Play Services availability
    fun checkPlayServices(activity: Activity): Boolean {
        val googleAPI: GoogleApiAvailability = GoogleApiAvailability.getInstance()
        val result: Int = googleAPI.isGooglePlayServicesAvailable(activity)
        if (result != 0) {
            if (googleAPI.isUserResolvableError(result)){
                googleAPI.getErrorDialog(activity, result, 2404)!!.show()
            }
            return false
        }
        return true
    }

    private fun routeByTypeConfig() {
        // ALWAYS moves on only after a fetch succeeds; ONE_SHOT also moves on at once from a
        // cached config; NO_NEED moves on regardless.
        when (ConstBase.typeConfig) {
            TypeConfig.ALWAYS -> {
                fetchConfig()
            }
            TypeConfig.ONE_SHOT -> {
                fetchConfig()
                if (ConfigStore.loadConfig() != null) {
                    // A cached config lets the splash continue without waiting for the fetch
                    scheduleMainAfterDelay()
                }
            }
            TypeConfig.NO_NEED -> {
                // Fetches in the background and continues regardless
                fetchConfig()
                scheduleMainAfterDelay()
            }
        }
    }

    private fun checkNetworkThenRoute() {
        // When no advertising ID has been saved yet, routing runs once after half a second and the
        // ID is not checked again.
        if (GaidManager.getSavedAdvertisingId()=="none") {
            postDelayedInt(500) { routeByTypeConfig() }
        } else {
            routeByTypeConfig()
        }
    }
}
