/*
 * Draws the thread connector beside a reply, picked by a type string compared with `ReplyType`
 * names. `NONE`, or any string that matches no type, draws nothing. `SUPER` draws a vertical line
 * down the middle. `REPLY_ONE` draws an elbow from the top centre down and across to the right
 * edge, with the corner rounded by the path effect. `REPLY_MULTI` draws the elbow and continues
 * the vertical line below it.
 */
package net.valrotra.core.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.CornerPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import app.util.dpIntToPx
import app.util.dpToPx
import app.util.logException
import app.util.parseColorString
import ui.spacing.ReplyType

class ReplyView : View {

    private lateinit var paint: Paint
    private lateinit var cornerPathEffect: CornerPathEffect
    private var stemLength = 0
    private var path: Path? = null


    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initPaint()
    }

    private var replyType = ReplyType.NONE.toString()

    private fun initPaint() {
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = parseColorString("#9E9E96")
        paint.strokeWidth = dpToPx(1.5f)
        paint.style = Paint.Style.STROKE
        // With a 10 dp stem, the elbow sits 2.5 × 10 = 25 dp below the top.
        stemLength = dpIntToPx(10)
        cornerPathEffect = CornerPathEffect(dpIntToPx(25).toFloat())
        paint.pathEffect = cornerPathEffect
    }

    private fun createPath() {
        // The path is built once from the width at first use; a later size change keeps the old
        // path.
        if (path == null) {
            val startX = (width / 2).toFloat()
            val startY = 0f
            val endX = width.toFloat()
            val endY = (stemLength * 2.5).toFloat()
            path = Path().also {
                it.moveTo(startX, startY)
                it.lineTo(startX, endY)
                it.lineTo(endX, endY)
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        // Any drawing error is logged rather than thrown out of `onDraw`.
        try {
            if (replyType != ReplyType.NONE.toString()) {
                val isSuper = replyType == ReplyType.SUPER.toString()
                if (isSuper) {
                    canvas.drawLine((width / 2).toFloat(), 0f, (width / 2).toFloat(), height.toFloat(), paint)
                } else if (replyType == ReplyType.REPLY_ONE.toString()) {
                    createPath()
                    canvas.drawPath(path!!, paint)
                } else if (replyType == ReplyType.REPLY_MULTI.toString()) {
                    createPath()
                    canvas.drawPath(path!!, paint)
                    val startY = (stemLength * 2.5).toFloat()
                    // Starts 5 px below the elbow and runs to the bottom edge.
                    canvas.drawLine((width / 2).toFloat(), startY + 5, (width / 2).toFloat(), height.toFloat(), paint)
                }
            }
        } catch (ex: Exception) {
            ex.logException()
        }
    }

    // region Type reply
    fun setTypeReply(type: String) {
        replyType = type
        // Requests a redraw so the new type shows.
        invalidate()
    }
    // endregion
}
