/*
 * Base fragment that builds its view from createView and keeps it as rootView for view lookups. It
 * loads data either right after the view is created or, in lazy mode, the first time it becomes
 * visible. Each initial load runs initData, prepareData and loadData in that order, with the last
 * two handed to postToMainLooper. The host must be a BaseActivity, which supplies the status-bar
 * padding for the toolbar.
 */
package net.valrotra.core.view.base

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import net.valrotra.core.widget.NetworkView
import net.valrotra.core.widget.text.MyTextView
import net.valrotra.story.R
import app.util.logException
import app.util.postToMainLooper
import app.util.registerIfAbsent
import app.util.runGcThrottled
import app.util.unregisterSubscriber

abstract class BaseFragment : Fragment() {
    private var rootView: View? = null
    /**
     * Set as soon as a load is scheduled, before the posted work runs, so a repeated visibility
     * hint cannot schedule a second load for the same view.
     */
    private var isLoaded = false
    private val tag = "BaseFragment"
    lateinit var mActivity: BaseActivity
    /**
     * Each getter searches rootView on every access; the non-null casts throw if the id is
     * missing, and any access before onCreateView throws through findViewInRoot's !!.
     */
    protected val vNetwork: NetworkView get() = findViewInRoot(R.id.vNetwork) as NetworkView
    protected val toolbar: View? get() = findViewInRoot(R.id.toolbar)
    protected val tvToolbar: MyTextView get() = findViewInRoot(R.id.tvToolbar) as MyTextView
    protected val btnBack: ImageView get() = findViewInRoot(R.id.btnBack) as ImageView
    protected val btnMore: ImageView get() = findViewInRoot(R.id.btnMore) as ImageView

    fun findViewInRoot(id: Int): View? = rootView!!.findViewById(id)

    abstract fun createView(): View
    open fun prepareData() {}
    abstract fun initData(arguments: Bundle?)
    abstract fun loadData()

    open fun initViews() {
        // Relies on mActivity, which onAttach sets before onViewCreated runs.
        mActivity.initStatus(findViewInRoot(R.id.toolbar))
        findViewInRoot(R.id.vNetwork)?.run {
            (this as NetworkView).setReloadClickListener { retryLoad() }
        }
    }

    open fun isEventBusEnabled() = false

    // when enabled, data is loaded the first time the fragment is visible to the user
    open fun isLazyLoadEnabled() = false

    /**
     * Both overloads cast the host, so attaching to an activity that is not a BaseActivity throws
     * ClassCastException.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        this.mActivity = activity as BaseActivity
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.mActivity = context as BaseActivity
    }

    override fun onDestroyView() {
        super.onDestroyView()
        isLoaded = false
        try {
            // Pairs with the registration in onViewCreated, so each new view registers again.
            if (isEventBusEnabled()) unregisterSubscriber(this)
            runGcThrottled()
        } catch (exp: Exception) {
            logException(exp)
        }
    }

    /**
     * In lazy mode, loading starts the first time the fragment becomes visible with its view
     * added. isLoaded is reset when the view is destroyed, so this happens once per view. Unlike
     * the onViewCreated paths, initData also runs here.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        try {
            if (!isLoaded && isLazyLoadEnabled() && isVisibleToUser && isVisible) {
                isLoaded = true
                postToMainLooper {
                    loadInitialData()
                }
            }
        } catch (exp: Exception) {
            logException(exp)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            if (isEventBusEnabled()) registerIfAbsent(this)
            initViews()
            if (isLazyLoadEnabled()) {
                // A hint that arrived before the view existed was ignored by setUserVisibleHint
                // because isVisible was still false, so the load starts here; otherwise it waits
                // for the hint.
                if (userVisibleHint) {
                    isLoaded = true
                    initData(arguments)
                    postToMainLooper {
                        loadOnFirstShow()
                    }
                }
            } else {
                initData(arguments)
                postToMainLooper {
                    loadOnCreate()
                }
            }
        } catch (exp: Exception) {
            logException(exp)
        }
    }

    /**
     * Retry calls loadData without running initData or prepareData again.
     */
    private fun retryLoad() {
        loadData()
    }

    /**
     * Same steps as loadOnCreate, since initData already ran synchronously in onViewCreated.
     */
    private fun loadOnFirstShow() {
        try {
            prepareData()
            loadData()
        } catch (exp: Exception) {
            logException(exp)
        }
    }

    private fun loadOnCreate() {
        try {
            prepareData()
            loadData()
        } catch (exp: Exception) {
            logException(exp)
        }
    }

    /**
     * On this path initData runs inside the posted block, after the view exists, instead of before
     * it is posted.
     */
    private fun loadInitialData() {
        try {
            initData(arguments)
            prepareData()
            loadData()
        } catch (exp: Exception) {
            logException(exp)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Stored so findViewInRoot and the view getters can search it; the inflater and container
        // passed in are not used.
        rootView = createView()
        return rootView
    }
}
