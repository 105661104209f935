package net.valrotra.core.widget.text

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView
import app.font.FontManager
import net.valrotra.story.R
import app.util.dpIntToPx

/**
 * fontStyle 1 to 4 picks light, semi-bold, medium or bold.
 */
open class MyTextView : AppCompatTextView {
    var fontStyle = 0
    var textFitHeight = -1 // dp

    /**
     * Built in code, fontStyle stays 0 and textFitHeight -1, so neither font nor size is changed.
     */
    constructor(context: Context) : super(context) {
        init(context, null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs, 0)
    }

    private fun init(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        // In the layout editor, attributes and fonts are skipped.
        if (isInEditMode) return

        // Đọc attrs
        if (attrs != null) {
            val ta = context.obtainStyledAttributes(
                attrs,
                R.styleable.MyTextView,
                defStyleAttr, 0
            )

            // A missing attribute gives 2, semi-bold.
            fontStyle = ta.getInt(R.styleable.MyTextView_fontStyle, 2) // mặc định NORMAL
            textFitHeight = ta.getInt(R.styleable.MyTextView_textFitHeight, -1)

            ta.recycle()
        }

        // Áp dụng font
        applyFont()

        // textFit theo chiều cao custom (dp)
        applyTextFit()
    }

    /** Áp dụng font tùy theo fontStyle */
    private fun applyFont() {
        // Zero or below keeps the current typeface; values above 4 fall back to semi-bold.
        if (fontStyle > 0) {
            val typeface: Typeface? = when (fontStyle) {
                1 -> FontManager.fontLight
                2 -> FontManager.fontSemiBold
                3 -> FontManager.fontMedium
                4 -> FontManager.fontBold
                else -> FontManager.fontSemiBold
            }

            setTypeface(typeface)
        }
    }

    /** Áp dụng textFit theo chiều cao pixel */
    private fun applyTextFit() {
        if (textFitHeight <= 0) return

        val maxHeightPx = dpIntToPx(textFitHeight)

        //giam toi da 0.7
        val maxTextSize = (maxHeightPx * 0.7).toFloat()


        if (textSize > maxTextSize) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize)
        }
    }



    /** Function set bold style thủ công trong code */
    fun setBoldStyle() {
        val TYPE_BOLD = 4
        fontStyle = TYPE_BOLD
        applyFont()
    }


    /** Function set normal style thủ công trong code */
    fun setNormalStyle() {
        val TYPE_NORMAL = 2
        fontStyle = TYPE_NORMAL
        applyFont()
    }
}
