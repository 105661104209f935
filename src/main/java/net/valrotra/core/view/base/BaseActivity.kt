/*
 * Base screen for the app. onCreate applies the saved theme and the transitions, inflates the
 * subclass layout, wires the shared back button, toolbar and network retry view, and reads the
 * intent extras. It then hands prepareData and loadData to postToMainLooper. Resume, pause,
 * activity result and destroy are passed on to registered CallbackListeners. The activity
 * registers with the event bus in initViews and recreates itself on SettingsChangedEvent, so
 * onCreate runs again with the current theme.
 */
package net.valrotra.core.view.base

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import net.valrotra.core.widget.NetworkView
import net.valrotra.core.widget.text.MyTextView
import org.greenrobot.eventbus.Subscribe
import net.valrotra.story.R
import app.dialog.SettingsChangedEvent
import app.dialog.SettingsDialog
import statusbar.StatusBarHelper
import app.init.AppInit
import app.util.getStatusBarHeight
import app.util.logException
import app.util.postToMainLooper
import app.util.registerIfAbsent
import app.util.runGcThrottled
import app.util.unregisterSubscriber

abstract class BaseActivity : AppCompatActivity() {
    /**
     * Assigned in onCreate right after super.onCreate and before initViews, which passes it to
     * StatusBarHelper and initStatus; reading it earlier throws.
     */
    lateinit var mActivity: BaseActivity
    private val tag = "BaseActivity"

    val mInflater: LayoutInflater by lazy { LayoutInflater.from(this) }
    /**
     * Receives this activity's result, pause, resume and destroy callbacks; addCallbackListener
     * skips duplicates, and onDestroy clears the list after notifying each listener.
     */
    private var callbackListeners = ArrayList<CallbackListener>()
    /**
     * Each lazy view is looked up once on first access and then cached, so it must be read only
     * after setContentView, and access fails if the layout lacks the id.
     */
    protected val toolbar: RelativeLayout by lazy { findViewById(R.id.toolbar) }
    protected val tvToolbar: MyTextView by lazy { findViewById(R.id.tvToolbar) }
    private val btnBack: ImageView by lazy { findViewById(R.id.btnBack) }
    protected val btnMore: ImageView by lazy { findViewById(R.id.btnMore) }
    protected val vNetwork: NetworkView by lazy { findViewById(R.id.vNetwork) }

    fun addCallbackListener(callbackListener: CallbackListener) {
        if (!callbackListeners.contains(callbackListener)) callbackListeners.add(callbackListener)
    }

    fun removeCallbackListener(callbackListener: CallbackListener) {
        callbackListeners.remove(callbackListener)
    }

    abstract fun getContentView(): View
    abstract fun initArguments(arguments: Bundle?) // initial data onCreate
    abstract fun loadData()

    /**
     * Uses nullable findViewById so layouts without a back button, toolbar or network view still
     * work; an override that skips super also skips the registerIfAbsent call that onEventBus
     * depends on.
     */
    open fun initViews() {
        registerIfAbsent(this)
        findViewById<View?>(R.id.btnBack)?.setOnClickListener { onBackClicked(it) }
        if (needStatusBar()) {
            StatusBarHelper.setup(mActivity, null)
            initStatus(findViewById(R.id.toolbar))
        }
        findViewById<NetworkView?>(R.id.vNetwork)?.setReloadClickListener { onRetryClicked() }
    }

    open fun prepareData() {}
    open fun needStatusBar() = true

    fun openActivity(clz: Class<*>, bundle: Bundle?) {
        val intent = Intent(mActivity, clz)
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        // CLEAR_TOP brings an existing instance of the target to the top by finishing the
        // activities above it, instead of stacking a duplicate.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        mActivity.startActivity(intent)
        // Below API 34 the open animation is applied on each launch; on 34 and above onCreate
        // registers it once with overrideActivityTransition.
        if (Build.VERSION.SDK_INT < 34) overridePendingTransition(R.anim.openEnter, R.anim.openExit)
    }

    fun openActivityNoAnimation(clz: Class<*>, bundle: Bundle?) {
        val intent = Intent(this, clz)
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
        if (Build.VERSION.SDK_INT < 34) overridePendingTransition(0, 0)
    }

    /**
     * Grows the view by the status bar height so its content sits below the bar; for example, a
     * 56px toolbar with a 24px bar becomes 80px. Each call adds the height again, so call it once
     * per view.
     */
    fun initStatus(viewTop: View?) {
        viewTop?.run {
            layoutParams.height += getStatusBarHeight(mActivity)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every listener sees every result, whatever its requestCode.
        callbackListeners.forEach { it.onResult(requestCode, resultCode, data) }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        if (Build.VERSION.SDK_INT < 34) {
            // super.onBackPressed may handle back without finishing, for example by popping a
            // fragment, so the close animation is applied only when the activity is really
            // finishing.
            if (isFinishing) overridePendingTransition(R.anim.closeEnter, R.anim.closeExit)
        }
    }

    private fun onBackClicked(view: View) {
        onBackPressed()
    }

    private fun onRetryClicked() {
        loadData()
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            unregisterSubscriber(this)
            // Listeners get onDestroy before the list is cleared, so the list holds none of them
            // afterwards.
            callbackListeners.forEach { it.onDestroy() }
            callbackListeners.clear()
            runGcThrottled()
        } catch (exp: Exception) {
            logException(exp)
        }
    }

    @Subscribe
    fun onEventBus(event: SettingsChangedEvent) {
        try {
            // Recreating runs onCreate again, which calls setTheme with the current SettingsDialog
            // theme before any view is inflated.
            recreate()
        } catch (exp: Exception) {
            logException(exp)
        }
    }

    override fun onPause() {
        super.onPause()
        try {
            AppInit.pauseTracking()
            callbackListeners.forEach { it.onPause() }
        } catch (exp: Exception) {
            logException(exp)
        }
    }

    override fun onResume() {
        super.onResume()
        try {
            AppInit.resumeTracking()
            // Iterates a copy so a listener may add or remove listeners from inside onResume
            // without disturbing the loop.
            callbackListeners.toList().forEach { it.onResume() }
        } catch (exp: Exception) {
            logException(exp)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            // Must come before setContentView, or the inflated views keep the previous theme.
            setTheme(SettingsDialog.getThemeRes())
            if (Build.VERSION.SDK_INT >= 34) {
                overrideActivityTransition(
                    Activity.OVERRIDE_TRANSITION_OPEN,
                    R.anim.openEnter,
                    R.anim.openExit,
                    0
                )
                overrideActivityTransition(
                    Activity.OVERRIDE_TRANSITION_CLOSE,
                    R.anim.closeEnter,
                    R.anim.closeExit,
                    0
                )
            }

            super.onCreate(savedInstanceState)
            mActivity = this
            // Content is set before initViews so its findViewById calls find the layout's views;
            // initArguments runs after initViews, so initViews overrides cannot use the parsed
            // extras.
            setContentView(getContentView())
            initViews()
            initArguments(intent.extras)
            postToMainLooper {
                loadDataAsync()
            }
        } catch (exp: Exception) {
            logException(exp)
        }
    }

    /**
     * Runs prepareData and then loadData; an exception from either is logged, and loadData is
     * skipped if prepareData throws. Retry from the network view calls loadData alone.
     */
    private fun loadDataAsync() {
        try {
            prepareData()
            loadData()
        } catch (exp: Exception) {
            logException(exp)
        }
    }
}
