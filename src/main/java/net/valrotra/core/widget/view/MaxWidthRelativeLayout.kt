/*
 * A RelativeLayout that caps its measured width at the maxWidth attribute, in pixels. When the
 * parent offers more width than the cap, onMeasure swaps in maxWidth as the size and keeps the
 * original mode. Without the attribute the cap is Int.MAX_VALUE, so it never applies.
 */
package net.valrotra.core.widget.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import net.valrotra.story.R

@SuppressLint("CustomViewStyleable")
class MaxWidthRelativeLayout(context: Context, attrs: AttributeSet) :
    RelativeLayout(context, attrs) {
    private var maxWidth = 0

    init {
        readAttributes(attrs)
    }

    private fun readAttributes(attrs: AttributeSet) {
        val array = context.obtainStyledAttributes(attrs, R.styleable.MaxWidthLayout)

        maxWidth =
            array.getDimensionPixelSize(R.styleable.MaxWidthLayout_maxWidth, Int.Companion.MAX_VALUE)

        array.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var widthMeasureSpec = widthMeasureSpec
        val w = MeasureSpec.getSize(widthMeasureSpec)

        // With maxWidth 600 and 900 offered, the spec becomes 600. If 400 is offered, the spec
        // passes through unchanged.
        if (maxWidth in 1..<w) {
            val mode = MeasureSpec.getMode(widthMeasureSpec)
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, mode)
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
