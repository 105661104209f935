/*
 * Runs a step-by-step overlay guide on top of the host activity. Callers queue target views with
 * the add methods, optionally add a skip button and a listener, then call show or showDelayed.
 * Once canShow passes, startGuide inflates the show-case layout into the activity's content root
 * and draws the first step. Each tap on the overlay advances position and redraws the next target
 * after a short fade. Finishing or skipping fades the overlay out and removes it, calls the
 * listener's onEnd, and has recordShown store a count and a per-day flag in KeyValueStore under
 * the guide key, which canShow reads to limit repeats.
 */
package ui.guide

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.View.NO_ID
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import net.valrotra.story.R
import app.time.ViewVisibilityAnimator
import app.util.createBitmapFromView
import app.util.dpIntToPx
import app.util.formatDate
import app.util.getColorResourceFor
import app.util.getScreenWidth
import app.util.hide
import app.util.logDebugTagged
import app.util.postDelayedInt
import app.util.postDelayedLong
import app.util.setHtmlText
import app.util.setMargins
import app.util.tintColor
import app.util.trimBitmap
import net.valrotra.core.database.KeyValueStore
import net.valrotra.core.view.base.BaseActivity
import net.valrotra.core.widget.show_case.TargetShowCase
import java.util.Calendar

class GuideView {

    companion object

    /**
     * Within this class only onEnd is invoked, both when the guide closes and when showDelayed
     * declines to show it.
     */
    interface GuideListener {
        fun onStart()
        fun onEnd()
    }


    private lateinit var context: BaseActivity
    private lateinit var root: ViewGroup
    private lateinit var viewShowCase: View
    private lateinit var vAll: View
    private lateinit var tvTitle: TextView
    private lateinit var imvTarget: ImageView
    private lateinit var imvArrowTop: ImageView
    private lateinit var imvArrowBottom: ImageView
    private lateinit var vContent: View
    private lateinit var btnOk: TextView
    private lateinit var vOverlay: TargetShowCase
    private lateinit var btnSkip: View

    private lateinit var animShowCase: ViewVisibilityAnimator

    /**
     * Index into arrTarget of the step on screen; it starts at 0, only grows, and reaching
     * arrTarget.size means the guide is finished.
     */
    private var position = 0
    /**
     * Pixel values converted from dp in initialize, used to place the bubble and centre the arrow.
     */
    private var margin = 0
    private var arrowWidth = 0
    /**
     * canShow refuses once the stored count reaches this; the keyless constructor passes 0, so
     * history must be off there for the guide to show at all.
     */
    private var maxShows = 0

    private var backgroundColor = 0
    private var imageTint = 0
    private var titleColor = 0
    private var listener: GuideListener? = null
    private var alwaysShow = false
    private var useHistory = true
    private var guideKey = ""
    /**
     * A value of -1 means no skip button; any other value is a RelativeLayout rule verb added to
     * the skip button's layout params.
     */
    private var skipRule = -1
    /**
     * Debounce flag for onNextClicked, cleared 1000 ms after each accepted tap.
     */
    private var animating = false

    private var arrTarget = ArrayList<GuideTarget>()

    /**
     * With history on, the key names both the stored show count and the per-day flag.
     */
    constructor(context: BaseActivity, key: String, maxShows: Int) {
        useHistory = true
        initialize(context, key, maxShows)
    }

    /**
     * History ends up off, so canShow returns true without reading stored values.
     */
    constructor(context: BaseActivity) {
        useHistory = true
        useHistory = false
        initialize(context, "", 0)
    }

    /**
     * One guide step. imageRes NO_ID means a bitmap of the view itself is shown, an empty okText
     * means the button reads "OK", and hideTarget makes the view visible only while its step is
     * shown.
     */
    inner class GuideTarget {

        lateinit var view: View
        var title = ""
        var okText = ""
        var arrowBottom = false
        var imageRes = NO_ID
        var hideTarget = false
    }

    /**
     * Example: key "intro", maxShows 3 and a stored count of 3 gives false; with a count of 1 but
     * today's "intro" date flag set, it also gives false, so the guide appears at most once per
     * calendar day.
     */
    fun canShow(): Boolean {
        if (useHistory) {
            val shows: Int = KeyValueStore.getInt(guideKey)
            if (shows >= maxShows) {
                logDebugTagged("GuideView", "Max GuideView: $guideKey => $shows views")
                return false
            }

            val now = Calendar.getInstance().timeInMillis
            if (KeyValueStore.getBoolean(guideKey + formatDate(now, "dd_MM_yyyy"))) {
                logDebugTagged("GuideView", "Today GuideView -> $guideKey")
                return false
            }
        }
        return true
    }

    fun withSkipButton(): GuideView {
        skipRule = RelativeLayout.CENTER_VERTICAL
        return this
    }

    fun setListener(listener: GuideListener): GuideView {
        this.listener = listener
        return this
    }

    fun show(): GuideView {
        showDelayed(800)
        return this
    }

    /**
     * A delay of 300 becomes 800, while 1500 stays 1500. When the guide is refused, onEnd fires at
     * once so the caller's flow still continues.
     */
    fun showDelayed(delay: Long): GuideView {
        if (canShow() || alwaysShow) {
            val delayToUse = Math.max(delay, 800L)
            postDelayedLong(delayToUse) { startGuide() }
        } else {
            listener?.onEnd()
        }

        return this
    }

    /**
     * Must run before showCurrentTarget because it assigns every lateinit view field. The overlay
     * is attached hidden and then faded in.
     */
    private fun inflateViews() {
        viewShowCase = LayoutInflater.from(context).inflate(R.layout.layout_show_case, null, false)
        vAll = viewShowCase.findViewById(R.id.vAll)
        tvTitle = viewShowCase.findViewById(R.id.tvTitle)
        imvArrowTop = viewShowCase.findViewById(R.id.imvArrowTop)
        imvArrowBottom = viewShowCase.findViewById(R.id.imvArrowBottom)
        imvTarget = viewShowCase.findViewById(R.id.imvTarget)
        vContent = viewShowCase.findViewById(R.id.vContent)
        btnOk = viewShowCase.findViewById(R.id.btnOk)
        vOverlay = viewShowCase.findViewById(R.id.vOverlay)
        btnSkip = viewShowCase.findViewById(R.id.btnSkip)

        if (skipRule == -1) {
            hide(btnSkip)
        } else {
            val params = btnSkip.layoutParams as RelativeLayout.LayoutParams
            params.addRule(skipRule)
            btnSkip.layoutParams = params
            btnSkip.visibility = View.VISIBLE
            btnSkip.setOnClickListener { onSkipClicked(it) }
        }

        // The bubble gets 20 px rounded corners, and both arrows take the same colour so they read
        // as one shape.
        val backShape = GradientDrawable()
        backShape.setColor(backgroundColor)
        backShape.cornerRadius = 20f
        vContent.background = backShape
        tintColor(imvArrowTop, backgroundColor)
        tintColor(imvArrowBottom, backgroundColor)

        // The overlay fills the activity's content frame, so it covers the whole screen below the
        // system bars.
        root = context.findViewById<View>(android.R.id.content) as ViewGroup
        root.addView(viewShowCase, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT))
        hide(viewShowCase)

        animShowCase = ViewVisibilityAnimator(viewShowCase)
            .addShowEffects(ViewVisibilityAnimator.AnimationEffect.FADE_IN)
            .addHideEffects(ViewVisibilityAnimator.AnimationEffect.FADE_OUT)
        animShowCase.show()

        // A tap anywhere on the overlay advances to the next step.
        vAll.setOnClickListener { v: View -> onNextClicked(v) }
    }

    private fun onSkipClicked(v: View) {
        // A skipped hideTarget step leaves its target invisible again, as the next click would.
        arrTarget.getOrNull(position)?.takeIf { it.hideTarget }?.view?.visibility = View.INVISIBLE
        animShowCase.hideWithCallback(object : ViewVisibilityAnimator.AnimationCallback {
            override fun onStart() {}
            override fun onEnd() {
                root.removeView(viewShowCase)
                listener?.onEnd()
                recordShown()
            }
        })
    }

    /**
     * Example with two targets: the first tap hides target 0 if flagged, sets position to 1, hides
     * vAll and redraws 300 ms later. The second tap makes position 2, which equals the size, so
     * the overlay fades out and the guide ends.
     */
    private fun onNextClicked(v: View) {
        if (animating) return
        animating = true
        // The lock is released on a fixed timer, not when the animations end.
        postDelayedInt(1000) { resetBusy() }

        try {
            val target = arrTarget[position]
            val targetView: View = target.view
            if (target.hideTarget) {
                targetView.visibility = View.INVISIBLE
            }
        } catch (e: Exception) {
            // ignored
        }

        position++
        if (position >= arrTarget.size) {
            animShowCase.hideWithCallback(object : ViewVisibilityAnimator.AnimationCallback {
                override fun onStart() {}
                override fun onEnd() {
                    root.removeView(viewShowCase)
                    listener?.onEnd()
                    recordShown()
                }
            })
            return
        }

        hide(vAll)
        // vAll stays hidden for 300 ms before the next step fades in.
        postDelayedInt(300) { fadeInOverlay() }
    }

    private fun resetBusy() {
        animating = false
    }

    private fun fadeInOverlay() {
        ViewVisibilityAnimator(vAll)
            .addShowEffects(ViewVisibilityAnimator.AnimationEffect.FADE_IN)
            .show()
        showCurrentTarget()
    }

    /**
     * The bubble uses the primary colour resource, and the title and image tint are white.
     */
    private fun initialize(context: BaseActivity, key: String, maxShows: Int) {
        this.context = context
        margin = dpIntToPx(8)
        arrowWidth = dpIntToPx(15)
        guideKey = key
        this.maxShows = maxShows
        backgroundColor = getColorResourceFor(context, R.color.primary)
        imageTint = Color.WHITE
        titleColor = Color.WHITE
    }

    /**
     * Steps are shown in the order they are added. Each add method returns this for chaining.
     */
    fun addTarget(targetView: View, title: String, arrowBottom: Boolean = false, hideTarget: Boolean = false): GuideView {
        val target = GuideTarget()
        target.view = targetView
        target.title = title
        target.arrowBottom = arrowBottom
        target.hideTarget = hideTarget
        arrTarget.add(target)
        return this
    }

    fun addTargetWithImage(targetView: View, title: String, arrowBottom: Boolean, imageRes: Int): GuideView {
        val target = GuideTarget()
        target.view = targetView
        target.title = title
        target.arrowBottom = arrowBottom
        target.imageRes = imageRes
        arrTarget.add(target)
        return this
    }

    fun addTargetWithButton(targetView: View, title: String, arrowBottom: Boolean, okText: String): GuideView {
        val target = GuideTarget()
        target.view = targetView
        target.title = title
        target.okText = okText
        target.arrowBottom = arrowBottom
        arrTarget.add(target)
        return this
    }

    /**
     * Example: a view at x=100, y=400 with size 200x50 gives a spotlight centre of (200, 425). A
     * top arrow then gets left margin 200 - arrowWidth/2 and top margin 450, just under the view.
     */
    private fun showCurrentTarget() {
        if (position >= arrTarget.size) {
            root.removeView(viewShowCase)
            return
        }

        val target: GuideTarget = arrTarget[position]
        val targetView: View = target.view

        if (target.hideTarget) {
            targetView.visibility = View.VISIBLE
        }

        val coordinates = IntArray(2)
        targetView.getLocationOnScreen(coordinates)
        val x = coordinates[0]
        val y = coordinates[1]
        val w: Int = targetView.width
        val h: Int = targetView.height
        val targetCenterX: Int = x + w / 2
        val targetCenterY: Int = y + h / 2

        vOverlay.updateCircle(targetCenterX, targetCenterY, w, h)

        // A title beginning with "<" is rendered as HTML; any other title is shown as plain text.
        if (target.title.startsWith("<")) {
            tvTitle.setHtmlText(target.title)
        } else {
            tvTitle.text = target.title
        }
        tvTitle.setTextColor(titleColor)

        if (target.okText.isNotEmpty()) {
            btnOk.text = target.okText
        } else {
            btnOk.text = "OK"
        }

        // The view's pixels are captured and trimmed. Setting a colour filter with a single colour
        // uses SRC_ATOP, so a non-zero tint paints the image as a solid silhouette.
        if (target.imageRes == NO_ID) {
            val preview: Bitmap? = createBitmapFromView(targetView, w, h)
            val bitmap: Bitmap? = preview?.trimBitmap()
            imvTarget.setImageBitmap(bitmap)
        } else {
            imvTarget.setImageResource(target.imageRes)
        }

        if (imageTint != 0) {
            imvTarget.setColorFilter(imageTint)
        }

        // The same params object is reused for every step, so both rules are cleared before one is
        // added. Otherwise rules from earlier steps would pile up.
        val params = vContent.layoutParams as RelativeLayout.LayoutParams
        params.removeRule(RelativeLayout.BELOW)
        params.removeRule(RelativeLayout.ALIGN_BOTTOM)

        if (target.arrowBottom) {
            imvArrowTop.visibility = View.GONE
            imvArrowBottom.visibility = View.VISIBLE
            imvArrowBottom.setMargins(targetCenterX - arrowWidth / 2, y - margin, 0, 0)
            params.addRule(RelativeLayout.ALIGN_BOTTOM, imvArrowBottom.id)
        } else {
            imvArrowTop.visibility = View.VISIBLE
            imvArrowBottom.visibility = View.GONE
            imvArrowTop.setMargins(targetCenterX - arrowWidth / 2, y + h, 0, 0)
            params.addRule(RelativeLayout.BELOW, imvArrowTop.id)
        }

        // Example at density 2: contentWidth is 500 and margin is 16. For x=100, leftTarget is
        // -25, rightTarget on a 1080 px screen is 580, and the result is max(16, -25) = 16. For
        // x=900 the result is 580, so the bubble stays on screen.
        val contentWidth = dpIntToPx(250)
        val leftTarget = x - contentWidth / 4
        val rightTarget = context.getScreenWidth() - contentWidth
        val contentX = Math.max(margin, Math.min(leftTarget, rightTarget))

        vContent.setMargins(contentX, 0, margin, margin)
    }

    /**
     * Sets today's flag and stores the previous count plus one, which feeds both checks in
     * canShow.
     */
    private fun recordShown() {
        var shows = KeyValueStore.getInt(guideKey)
        val now = Calendar.getInstance().timeInMillis
        KeyValueStore.putBoolean(guideKey + formatDate(now, "dd_MM_yyyy"), true)
        KeyValueStore.putInt(guideKey, ++shows)
    }

    /**
     * Runs on the delayed post from showDelayed, after canShow has passed.
     */
    private fun startGuide() {
        inflateViews()
        showCurrentTarget()
    }
}
