/*
 * Draws a floating overlay window that a concrete subclass fills with its own content view, and
 * lets the user drag, resize and toggle it. onCreate inflates bubble_layout, puts the view from
 * createContentView into content_frame, sizes the window from the dp getters and adds it to the
 * WindowManager. initViews then wires the click and touch listeners. Every later move or resize
 * edits the shared layoutParams and goes through applyLayoutParams, which pushes the change to the
 * window manager only while the root view is attached. onDestroy removes the window.
 */
package net.valrotra.core.bubble

import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.PixelFormat
import android.os.Build
import android.os.IBinder
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.View.OnTouchListener
import android.view.WindowManager
import android.widget.FrameLayout
import app.config.ConfigStore
import net.valrotra.story.R
import app.util.dpIntToPx
import app.util.hide
import app.util.isReady
import app.util.logException
import app.util.show
import kotlin.math.abs
import kotlin.math.max

abstract class BubbleService : Service() {

    private var rootView: View? = null
    private var windowManager: WindowManager? = null
    /**
     * Holds the window position and size for the overlay. It is readable from outside, but only
     * this class replaces it, and it stays null until createBubbleView runs.
     */
    var layoutParams: WindowManager.LayoutParams? = null
        private set

    private var context: Context? = null
    private var bubbleSize: Int = 0
    private var bubbleIcon: View? = null
    private var expandedView: View? = null
    private var bubbleView: View? = null
    private var closeButton: View? = null
    private var dismissTarget: View? = null

    /**
     * Window size saved by setExpanded(true) and restored by setExpanded(false).
     */
    private var savedWidth = 0
    private var savedHeight = 0
    private var isExpanded = false

    // Drag variables
    private var initialX: Int = 0
    private var initialY: Int = 0
    private var initialTouchX: Float = 0f
    private var initialTouchY: Float = 0f

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // On a configuration change, the drag anchors are cleared and the window moves back to
        // 80dp from the top-left, keeping its current size.
        initialX = 0
        initialY = 0
        initialTouchX = 0f
        initialTouchY = 0f
        // Khi xoay màn hình, đặt lại vị trí layoutParams
        layoutParams!!.x = dpIntToPx(80)
        layoutParams!!.y = dpIntToPx(80)
        applyLayoutParams()
    }

    override fun onCreate() {
        super.onCreate()
        // A failure while building or adding the window is logged, not thrown, so the service
        // keeps running with whatever views were already set up.
        try {
            context = this
            createBubbleView()
            initViews()
        } catch (e: Exception) {
            logException(e)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            if (rootView != null && windowManager != null) {
                windowManager!!.removeView(rootView)
            }
        } catch (e: Exception) {
            logException(e)
        }
    }

    private fun createBubbleView() {
        val inflater = LayoutInflater.from(context)
        val root = inflater.inflate(R.layout.bubble_layout, null, false)
        rootView = root

        val contentFrame = root.findViewById<FrameLayout>(R.id.content_frame)
        val extendView = createContentView()
        contentFrame.addView(extendView)

        val width = dpIntToPx(getExpandedWidth())
        val height = dpIntToPx(getExpandedHeight())
        // bubbleSize is kept in pixels and is the smallest width or height the resize handle
        // allows.
        bubbleSize = dpIntToPx(getBubbleSizeValue())


        // Use TYPE_APPLICATION_OVERLAY for Android O+
        val layoutFlag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            WindowManager.LayoutParams.TYPE_PHONE
        }

        layoutParams = WindowManager.LayoutParams(
            width,
            height,
            layoutFlag,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT
        )
        layoutParams!!.gravity = Gravity.TOP or Gravity.START
        layoutParams!!.x = dpIntToPx(80)
        layoutParams!!.y = dpIntToPx(80)

        windowManager = getSystemService(WINDOW_SERVICE) as WindowManager
        windowManager!!.addView(rootView, layoutParams)
    }

    protected fun initViews() {
        bubbleView = rootView!!.findViewById<View?>(R.id.bubble_view)
        bubbleIcon = rootView!!.findViewById<View?>(R.id.bubble_icon)
        expandedView = rootView!!.findViewById<View?>(R.id.expanded_view)
        dismissTarget = rootView!!.findViewById<View?>(R.id.dismiss_target)
        closeButton = rootView!!.findViewById<View?>(R.id.btn_close)

        // The dismiss target is shown when isReady() or the BUBBLE_SERVICE flag is true. Its close
        // button hides it and clears the flag, so on a later start it stays hidden unless
        // isReady() is true.
        if (isReady() || ConfigStore.readFlag("BUBBLE_SERVICE")) {
            dismissTarget?.show()
            closeButton?.setOnClickListener {
                dismissTarget?.hide()
                ConfigStore.clearFlag("BUBBLE_SERVICE")
            }
        } else {
            dismissTarget?.hide()
        }

        // Click handlers for the icon and the expanded view. The touch listener added below also
        // collapses expanded_view on a tap that moves less than 10px.
        bubbleIcon?.setOnClickListener { setExpanded(true) }
        expandedView?.setOnClickListener { setExpanded(false) }

        setupResizeListener()
        setupDragListener(expandedView!!)
        setupDragListener(bubbleView!!)
    }

    fun isExpanded(): Boolean {
        return isExpanded
    }

    protected abstract fun createContentView(): View?

    /**
     * Kích thước đang mở rộng
     */
    fun getExpandedWidth(): Int = 200

    /**
     * Kích thước đang mở rộng
     */
    fun getExpandedHeight(): Int = 260

    /**
     * Kích thước nhỏ nhất khi kéo giãn
     */
    fun getBubbleSizeValue(): Int = 100

    fun getBubbleSize(): Int {
        return this.bubbleSize
    }

    open fun onBubbleClick() {
        // Xử lý click nếu cần
    }

    /**
     * setExpanded(true) saves the current window size, shows expanded_view, hides main_content and
     * shrinks the window to 50x50dp. setExpanded(false) reverses the visibility and restores the
     * saved size, so a 600x780px window returns to 600x780px whatever happened while it was small.
     */
    private fun setExpanded(expand: Boolean) {
        isExpanded = expand
        if (expand) {
            savedWidth = layoutParams!!.width
            savedHeight = layoutParams!!.height

            expandedView!!.visibility = View.VISIBLE
            rootView!!.findViewById<View>(R.id.main_content).visibility =
                View.GONE

            layoutParams!!.width = dpIntToPx(50)
            layoutParams!!.height = dpIntToPx(50)
            applyLayoutParams()
        } else {
            expandedView!!.visibility = View.GONE
            rootView!!.findViewById<View>(R.id.main_content).visibility =
                View.VISIBLE

            layoutParams!!.width = savedWidth
            layoutParams!!.height = savedHeight
            applyLayoutParams()
        }
    }

    private fun setupDragListener(target: View) {
        // The anchor fields belong to the service, so both drag targets share them, and each
        // ACTION_DOWN overwrites them.
        target.setOnTouchListener(object : OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        initialX = layoutParams!!.x
                        initialY = layoutParams!!.y
                        initialTouchX = event.rawX
                        initialTouchY = event.rawY
                        return true
                    }

                    MotionEvent.ACTION_MOVE -> {
                        // The window moves by the raw finger delta from the down point. Example:
                        // down at (300,500) with the window at (240,240), then a move to
                        // (350,480), puts the window at (290,220).
                        layoutParams!!.x = initialX + (event.rawX - initialTouchX).toInt()
                        layoutParams!!.y = initialY + (event.rawY - initialTouchY).toInt()
                        applyLayoutParams()
                        return true
                    }

                    MotionEvent.ACTION_UP -> {
                        val deltaX = (event.rawX - initialTouchX).toInt()
                        val deltaY = (event.rawY - initialTouchY).toInt()
                        // An up event within 10px on both axes counts as a tap. It collapses the
                        // view only when the target is expanded_view and does nothing on
                        // bubble_view.
                        if (abs(deltaX) < 10 && abs(deltaY) < 10) {
                            if (target.id == R.id.expanded_view) {
                                setExpanded(false)
                            }
                        }
                        return true
                    }

                    else -> return false
                }
            }
        })
    }

    private fun setupResizeListener() {
        // The resize handle keeps its own start size and touch point, separate from the drag
        // anchors.
        rootView!!.findViewById<View>(R.id.resize_handle)
            .setOnTouchListener(object : OnTouchListener {
                private var startWidth: Int = 0
                private var startHeight: Int = 0
                private var startTouchX: Float = 0f
                private var startTouchY: Float = 0f

                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            startWidth = layoutParams!!.width
                            startHeight = layoutParams!!.height
                            startTouchX = event.rawX
                            startTouchY = event.rawY
                            return true
                        }

                        MotionEvent.ACTION_MOVE -> {
                            val deltaX = (event.rawX - startTouchX).toInt()
                            val deltaY = (event.rawY - startTouchY).toInt()
                            // Each side follows the finger but never drops below bubbleSize.
                            // Example: with bubbleSize 300px, a 600px width dragged by -450px
                            // becomes max(300, 150) = 300px.
                            layoutParams!!.width = max(
                                getBubbleSize(),
                                startWidth + deltaX
                            )
                            layoutParams!!.height = max(
                                getBubbleSize(),
                                startHeight + deltaY
                            )
                            applyLayoutParams()
                            return true
                        }

                        MotionEvent.ACTION_UP -> {
                            // Nếu muốn xử lý khi phát hiện người dùng thả tay
                            // sau khi "resize" xong thì đặt code vào đây.
                            onBubbleClick()
                            return true
                        }
                    }
                    // Other actions, such as ACTION_CANCEL, are not consumed and do not call
                    // onBubbleClick.
                    return false
                }
            })
    }

    private fun applyLayoutParams() {
        // Skipped while the root is detached, so calls made before addView or after removal only
        // change layoutParams.
        if (rootView?.isAttachedToWindow == true) windowManager!!.updateViewLayout(rootView, layoutParams)
    }
}
