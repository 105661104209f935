/*
 * Dims the whole view with an overlay color and cuts a transparent circle, outlined by a thin
 * yellow ring, around a point set by updateCircle. Nothing is drawn until updateCircle supplies
 * positive coordinates. Each update stores the target and asks for a redraw.
 */
package net.valrotra.core.widget.show_case

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import net.valrotra.story.R
import kotlin.math.max

class TargetShowCase constructor(
    context: Context?,
    attrs: AttributeSet?
) : FrameLayout(context!!, attrs) {

    private var centerX = -66
    private var centerY = -66
    private var radius = 0f
    private var backgroundColor = 0

    lateinit var paint: Paint
    lateinit var paintRing: Paint

    init {
        init()
    }

    private fun init() {
        // FrameLayout skips onDraw by default, so this turns it back on.
        setWillNotDraw(false)
        // The hardware layer gives the CLEAR paint its own buffer to erase, so the cut circle
        // shows what lies beneath this view.
        setLayerType(View.LAYER_TYPE_HARDWARE, null)

        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)

        paintRing = Paint(Paint.ANTI_ALIAS_FLAG)
        paintRing.style = Paint.Style.STROKE
        paintRing.strokeWidth = 2f
        paintRing.color = Color.YELLOW


        backgroundColor = ContextCompat.getColor(context, R.color.TRANSPARENT_OVERLAY)
    }

    fun updateCircle(x: Int, y: Int, width: Int, height: Int) {
        centerX = x
        centerY = y
        // The radius is 60% of the larger side, so a 100 by 40 target gets a 60 px circle.
        radius = (max(width, height) * 0.6).toFloat()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        if (centerX <= 0 || centerY <= 0) {
            return
        }

        canvas.drawColor(backgroundColor)
        canvas.drawCircle(centerX.toFloat(), centerY.toFloat(), radius, paint)
        canvas.drawCircle(centerX.toFloat(), centerY.toFloat(), radius, paintRing)
    }
}
