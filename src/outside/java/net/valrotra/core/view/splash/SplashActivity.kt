/*
 * Runs the launch screen: it starts analytics and ads, fetches the remote config and, when a timer
 * or an early-ready check fires, checks the version and hands off to the main screen. initViews
 * either jumps to main when a "json" extra arrives and a config is already cached, or draws the
 * branded splash and logs Firebase ids. loadData then calls fetchConfig and, depending on
 * ConstBase.typeConfig, starts the timer. The timer, the config callback and the dialogs share the
 * destroyed and configChecked flags, so the version check runs once and no timer starts after
 * releaseResources. A companion builds the PendingIntent that reopens this screen with a payload.
 */
package net.valrotra.core.view.splash

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import com.google.android.gms.tasks.Task
import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.installations.InstallationTokenResult
import com.google.firebase.messaging.FirebaseMessaging
import java.util.Locale
import java.util.Random
import net.valrotra.core.AppComponents
import net.valrotra.story.R
import net.valrotra.core.ads.AdManager
import net.valrotra.core.analytics.Analytics
import net.valrotra.core.config.ConfigBase
import net.valrotra.core.config.ConstBase
import net.valrotra.core.config.IRIS
import net.valrotra.core.databinding.SplashBinding
import net.valrotra.core.database.ConfigStore
import net.valrotra.core.extension.AppUtils
import net.valrotra.core.extension.ConnectionUtils
import net.valrotra.core.extension.ErrorReporter
import net.valrotra.core.extension.HandlerUtils
import net.valrotra.core.extension.JsonUtils
import net.valrotra.core.extension.TextViewUtils
import net.valrotra.core.extension.ViewUtils
import net.valrotra.core.http.HttpClient
import net.valrotra.core.http.HttpResponse
import net.valrotra.core.http.ResponseListener
import net.valrotra.core.http.ResponseStatus
import net.valrotra.core.inappbilling.BillingDatabase
import net.valrotra.core.utils.BrowserUtils
import net.valrotra.core.utils.StartupUtils
import net.valrotra.core.view.base.BaseActivity
import net.valrotra.core.view.base.BaseDialog
import retrofit2.Call

@SuppressLint("CustomSplashScreen", "SetTextI18n")
class SplashActivity : BaseActivity() {

    /**
     * Assigned in createContentView, so every other method that touches the views relies on that
     * having run first.
     */
    lateinit var binding: SplashBinding
    /**
     * Non-null once started; startTimer uses this to ignore repeat calls from navigateByType and
     * from a config success.
     */
    private var splashTimer: CountDownTimer? = null
    /**
     * Holds the latest config request, and each retry replaces it, so releaseResources cancels
     * only the request in flight.
     */
    private var configCall: Call<String>? = null
    /**
     * Set by releaseResources; the config callback reads it to stop retries, toasts and timer
     * starts after teardown.
     */
    private var destroyed = false
    /**
     * Makes checkVersion run once, even when both an early tick and onFinish, or the tick and a
     * config success, reach it.
     */
    private var configChecked = false

    //
    // LIFECYCLE
    //

    override fun createContentView(): View {
        setTheme(R.style.SplashTheme)
        binding = SplashBinding.inflate(LayoutInflater.from(this))
        return binding.root
    }

    override fun initViews(savedInstanceState: Bundle?) {
        StartupUtils.init()
        Analytics.start()
        AdManager.init(activity)

        // When launched with a "json" payload and a cached config, the splash UI and timer are
        // skipped and the activity goes straight to main.
        val extras = intent.extras
        if (extras != null && extras.containsKey("json")) {
            // Stored in the shared extras map before the cache check, so the payload is kept even
            // when no config is cached and the normal splash flow continues below.
            val json = extras.getString("json")!!
            AppComponents.instance.get().extras["json"] = json
            if(ConfigStore.getConfig() != null){
                AdManager.showSplashAd(5000)
                proceedToMain()
                finish()
                return
            }
        }

        binding.loadingView.setIndicator(ConstBase.indicator)
        binding.tvName.text = ConstBase.name
        if(ConstBase.animLogo)binding.imgLogo.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.fade_in))
        // A zero width or height leaves the layout's own size for the logo.
        if(ConstBase.widthLogo !=0)binding.imgLogo.layoutParams.width = ConstBase.widthLogo
        if(ConstBase.heightLogo!=0)binding.imgLogo.layoutParams.height = ConstBase.heightLogo
        fetchFirebaseIds()
    }

    override fun loadData() {
        // Skips the fetch and timer when the activity is already finishing, as after the json
        // shortcut's finish().
        if (isFinishing) return
        navigateByType()
    }

    /**
     * TypeConfig:
     * - ALWAYS: Luôn load lại config
     * - ONE_SHOT: Nếu config đã có thì chỉ việc chờ timer kết thúc
     * - NO_NEED: Có thể load hoặc không, cứ chờ timer kết thúc
     */
    private fun navigateByType() {
        // Every type fetches the config and differs only in when the timer starts: ALWAYS waits
        // for a successful fetch, ONE_SHOT starts at once only with a cached config, and NO_NEED
        // starts at once, so a later success finds the timer running and startTimer returns.
        when (ConstBase.typeConfig) {
            SplashType.ALWAYS -> fetchConfig()
            SplashType.ONE_SHOT -> {
                fetchConfig()
                if (ConfigStore.getConfig() != null) startTimer()
            }

            SplashType.NO_NEED -> {
                fetchConfig()
                startTimer()
            }
        }
    }

    //
    // Logic launch app
    //

    private fun startTimer() {
        if (splashTimer != null) return
        // Runs for 3000 ms and ticks every 500 ms; onFinish is the fallback if no tick exits
        // early.
        splashTimer = object : CountDownTimer(3000, 500) {
            override fun onTick(millisUntilFinished: Long) {
                // Early exit is checked only once less than 2000 ms remain. With ticks near 3000,
                // 2500, 2000 and 1500 ms left, the first tick that can qualify is about one second
                // in. It leaves when the device is offline, the user is VIP or an ad is ready.
                if (millisUntilFinished < 2000) {
                    if (
                        !ConnectionUtils.isOnline() ||
                        BillingDatabase.isVip() ||
                        AdManager.isAdReady()
                    ) {
                        ErrorReporter.d("ADS","ADS READY")
                        checkVersion()
                        // Cancelling stops further ticks and onFinish; configChecked would also
                        // block a second check.
                        cancel()
                    }
                }
            }

            override fun onFinish() {
                checkVersion()
            }
        }
        splashTimer!!.start()
    }

    private fun checkVersion() {
        try {
            if (configChecked) return
            // The flag is set before the work, so a later call returns even if this one threw.
            configChecked = true

            val conf: ConfigBase? = ConfigStore.getConfig()
            // Checks run in order: a min above 15 forces an update, else a target above 15 offers
            // one. Maintenance text is read only when neither applies. For example, min 10 with
            // target 20 gives the optional dialog. With no config the flow goes straight to main.
            if (conf != null) {
                if (conf.version.min > 15) {
                    showUpdateDialog(conf, forced = true, maintenance = false)
                    return
                }
                if (conf.version.target > 15) {
                    showUpdateDialog(conf, forced = false, maintenance = false)
                    return
                }
                if (!conf.version.maintenance.isNullOrEmpty()) {
                    showUpdateDialog(conf, forced = true, maintenance = true)
                    return
                }
            }
            proceedToMain()
        } catch (e: Exception) {
            ErrorReporter.e(e)
        }
    }

    //
    // Config
    //

    private fun fetchConfig() {
        val configUrl = IRIS.config()
        val body = HashMap<String, String>()
        body["package"] = packageName

        // On success the config is parsed and saved. AdManager.init runs again after the save, and
        // the timer starts only if the activity still lives.
        configCall = HttpClient.execute(configUrl, body, 1, object : ResponseListener {
            override fun onResponse(response: HttpResponse) {
                response.close()
                try {
                    if (response.status === ResponseStatus.SUCCESS) {
                        val conf =
                            JsonUtils.fromJson(response.body, Any::class.java)
                        ConfigStore.save(conf)
                        ConfigStore.commit()
                        AdManager.init(activity)
                        if (!destroyed) startTimer()
                        return
                    }
                } catch (e: Exception) {
                    ErrorReporter.e(e)
                }
                // Like a late success, which saves the config but starts no timer, a failure after
                // destruction goes no further.
                if (destroyed) return

                // With no cached config, ONE_SHOT and ALWAYS show a network-error toast because
                // their timer cannot start yet. NO_NEED stays silent since its timer already runs.
                if (ConfigStore.getConfig() == null) {
                    when (ConstBase.typeConfig) {
                        SplashType.ONE_SHOT,
                        SplashType.ALWAYS -> {
                            AppUtils.showToast("Lỗi kết nối server, hãy kiểm tra lại mạng internet 4G/Wifi")
                        }

                        SplashType.NO_NEED -> {}
                    }
                }
                // Retries every 5000 ms until a success or destruction, even when a cached config
                // exists.
                HandlerUtils.delay(5000) { fetchConfig() }
            }
        })
    }

    //
    // Firebase ID Logging
    //

    @SuppressLint("StaticFieldLeak")
    private fun fetchFirebaseIds() {
        try {
            // Each of the three Firebase tasks completes on its own; unsuccessful ones log
            // nothing, and failed casts are caught in the handlers.
            if (!AppUtils.isFirebaseEnabled()) return
            FirebaseMessaging.getInstance().token.addOnCompleteListener { logFcmToken(it) }
            FirebaseInstallations.getInstance().getToken(false).addOnCompleteListener { logInstallToken(it) }
            FirebaseInstallations.getInstance().getId().addOnCompleteListener { logFirebaseId(it) }
        } catch (e: Exception) {
            ErrorReporter.e(e)
        }
    }

    private fun logFcmToken(task: Task<*>) {
        try {
            if (task.isSuccessful) {
                val token = task.result as String
                ErrorReporter.d(logTag(), "Firebase FCM : $token")
            }
        } catch (e: Exception) {
            ErrorReporter.e(e)
        }
    }

    private fun logInstallToken(task: Task<*>) {
        try {
            if (task.isSuccessful) {
                val token = (task.result as InstallationTokenResult).token
                ErrorReporter.d(logTag(), "Firebase Install : $token")
            }
        } catch (e: Exception) {
            ErrorReporter.e(e)
        }
    }

    private fun logFirebaseId(task: Task<*>) {
        try {
            if (task.isSuccessful) {
                val id = task.result as String
                ErrorReporter.d(logTag(), "Firebase ID : $id")
            }
        } catch (e: Exception) {
            ErrorReporter.e(e)
        }
    }

    //
    // CLEANUP
    //
    private fun releaseResources() {
        // Also reached from onDone and onDestroy, so it can run twice for one activity.
        if (splashTimer != null) splashTimer!!.cancel()
        if (configCall != null) configCall!!.cancel()
        destroyed = true
    }

    //
    // UI HELPERS
    //

    private fun showUpdateDialog(config: ConfigBase, forced: Boolean, maintenance: Boolean) {
        val updateDialog = object : BaseDialog(activity, R.style.DialogTheme) {
            override fun initView() {
                // With back-dismiss disabled, the buttons are the only way out of the dialog.
                setCancelable(false)
                TextViewUtils.applyTextColor(btnCancel!!, ViewUtils.getColor(R.color.primary))
                TextViewUtils.applyTextColor(btnOK!!, ViewUtils.getColor(R.color.primary))
                tvTitle!!.text = getString(R.string.app_name)
                TextViewUtils.applyTextColor(tvMessage!!, ViewUtils.getColor(R.color.text_primary))
                // Maintenance shows only OK, which closes the app. Otherwise "later" appears only
                // for an optional update and continues to main, while Update opens the link.
                if (maintenance) {
                    tvMessage!!.text = config.version.maintenance
                    ViewUtils.hide(btnCancel)
                    btnOK!!.text = "OK"
                    btnOK!!.setOnClickListener {
                        dismiss()
                        finish()
                    }
                } else {
                    tvMessage!!.text = config.version.news
                    if (!forced) {
                        btnCancel!!.text = "Để sau".uppercase(Locale.ROOT)
                        btnCancel!!.setOnClickListener {
                            dismiss()
                            proceedToMain()
                        }
                    } else {
                        ViewUtils.hide(btnCancel)
                    }
                    btnOK!!.text = "Update".uppercase(Locale.ROOT)
                    btnOK!!.setOnClickListener {
                        try {
                            dismiss()
                            // An empty link falls back to the store listing built from
                            // packageName.
                            val url = if (config.version.link.isEmpty())
                                "https://play.google.com/store/apps/details?id=$packageName"
                            else
                                config.version.link
                            BrowserUtils.open(mActivity, url)
                            finish()
                        } catch (e: Exception) {
                            ErrorReporter.e(e)
                        }
                    }
                }
            }
        }
        updateDialog.show()
    }

    //
    // PRELOADING & LAUNCH
    //
    private fun proceedToMain() {
        // preload comes from BaseActivity; when it reports done, the timer and request are
        // released and the splash closes.
        preload(AppComponents.instance.get().configLoader, null, object :
            Callback {
            override fun onDone() {
                releaseResources()
                finish()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        releaseResources()
    }

    companion object {
        /**
         * A String payload is stored as is, and any other non-null payload is serialized to JSON
         * under the same "json" key that initViews reads.
         */
        fun createPendingIntent(context: Context, payload: Any?): PendingIntent {
            val intent = Intent(context, SplashActivity::class.java)
            val bundle = Bundle()
            if (payload != null) {
                if (payload is String) {
                    bundle.putString("json", payload)
                } else {
                    bundle.putString("json", JsonUtils.toJson(payload))
                }
            }
            intent.putExtras(bundle)
            // NEW_TASK allows a start from a non-activity context, and CLEAR_TOP removes
            // activities above an existing splash instance.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            // FLAG_IMMUTABLE exists only from API 23, so older releases use FLAG_UPDATE_CURRENT
            // alone.
            val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            else
                PendingIntent.FLAG_UPDATE_CURRENT
            // A random request code keeps each PendingIntent from matching an earlier one, so
            // FLAG_UPDATE_CURRENT does not overwrite an older notification's payload except on a
            // rare collision.
            return PendingIntent.getActivity(context, Random().nextInt(), intent, flags)
        }
    }
}
