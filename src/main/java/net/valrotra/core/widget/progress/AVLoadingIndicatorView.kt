package net.valrotra.core.widget.progress

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * The splash's loading indicator: two squares that travel round the view's edge and turn as they
 * go ("CubeTransitionIndicator"); any other indicator name spins one square.
 */
class AVLoadingIndicatorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFFFFFFFF.toInt() }
    private var indicator = "CubeTransitionIndicator"
    private var fraction = 0f
    private val animator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 1600
        repeatCount = ValueAnimator.INFINITE
        addUpdateListener { fraction = it.animatedValue as Float; invalidate() }
    }

    fun setIndicator(name: String) {
        indicator = name
        invalidate()
    }

    fun setIndicatorColor(color: Int) {
        paint.color = color
        invalidate()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        animator.start()
    }

    override fun onDetachedFromWindow() {
        animator.cancel()
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        val side = minOf(width, height) / 4f
        if (indicator == "CubeTransitionIndicator") {
            drawCube(canvas, side, fraction)
            drawCube(canvas, side, (fraction + 0.5f) % 1f)
        } else {
            canvas.save()
            canvas.rotate(fraction * 360f, width / 2f, height / 2f)
            canvas.drawRect(width / 2f - side, height / 2f - side, width / 2f + side, height / 2f + side, paint)
            canvas.restore()
        }
    }

    private fun drawCube(canvas: Canvas, side: Float, f: Float) {
        val travelX = width - side
        val travelY = height - side
        val x = when { f < .25f -> f * 4 * travelX; f < .5f -> travelX; f < .75f -> (1 - (f - .5f) * 4) * travelX; else -> 0f }
        val y = when { f < .25f -> 0f; f < .5f -> (f - .25f) * 4 * travelY; f < .75f -> travelY; else -> (1 - (f - .75f) * 4) * travelY }
        canvas.save()
        canvas.rotate(-f * 360f, x + side / 2, y + side / 2)
        canvas.drawRect(x, y, x + side, y + side, paint)
        canvas.restore()
    }
}
