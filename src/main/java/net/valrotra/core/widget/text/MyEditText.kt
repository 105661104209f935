/*
 * An edit text in semibold font that shows suggestions in a dropdown popup anchored below itself.
 * showSuggest rebuilds the rows inside a reused ScrollView and LinearLayout pair, and it creates
 * the popup only once. Tapping a row dismisses the popup and reports the row's index and text to
 * the listener. Setting suggestClick also makes loss of focus dismiss the popup.
 */
package net.valrotra.core.widget.text

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ScrollView
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import app.font.FontManager
import net.valrotra.story.R
import app.util.dpIntToPx

class MyEditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {
    var popupSuggest: PopupWindow? = null
    var iOnSuggestClick: OnSuggestClickListener? = null
    var suggestEmpty: String? = null

    var popupView: ScrollView? = null
    var vRoot: LinearLayout? = null

    var arrSuggest: ArrayList<String> = arrayListOf()

    init {
        init()
    }

    private fun init() {
        typeface = FontManager.fontSemiBold
    }

    fun dismissSuggest() {
        popupSuggest?.dismiss()
    }

    fun showSuggest(arr: ArrayList<String>) {
        // arr becomes arrSuggest itself, so check it before the placeholder is added
        val hasSuggest = arr.isNotEmpty()
        arrSuggest = arr

        // An empty list shows one row holding suggestEmpty, which must be non-null at this point.
        // This adds the row to the caller's own list.
        if (arrSuggest.isEmpty()) {
            arrSuggest.add(suggestEmpty!!)
        }

        if (popupView == null) {
            popupView = ScrollView(context)
            popupView!!.setBackgroundResource(R.drawable.BG_BORDER_BOTTOM_BOLD)
        }

        if (vRoot == null) {
            vRoot = LinearLayout(context)
            vRoot!!.orientation = LinearLayout.VERTICAL
            vRoot!!.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)

            popupView!!.addView(vRoot)
        }
        // Rows from the previous call are removed, so the container holds only the current list.
        vRoot!!.removeAllViews()

        val p = dpIntToPx(8)
        val vH = dpIntToPx(36)
        val colorText = ContextCompat.getColor(context, R.color.TEXT_PRIMARY)
        val colorBg = ContextCompat.getColor(context, R.color.BG_SUGGEST_EVEN)

        for (i in arrSuggest.indices) {
            val tv = MyTextView(context)
            tv.text = arrSuggest[i]
            tv.setPadding(p, 0, p, 0)
            tv.setTextColor(colorText)
            tv.setSingleLine()
            tv.ellipsize = TextUtils.TruncateAt.END
            tv.textSize = 15f
            tv.gravity = Gravity.CENTER_VERTICAL
            tv.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, vH)
            // Even indexes (0, 2, 4 and so on) get the shaded background, which gives alternating
            // stripes.
            if (i % 2 == 0) {
                tv.setBackgroundColor(colorBg)
            }
            // The placeholder row gets no click handler. For real rows, iOnSuggestClick must be
            // set before a tap, or the !! throws.
            if (hasSuggest) {
                tv.setOnClickListener {
                    dismissSuggest()
                    iOnSuggestClick!!.onSuggestClick(i, arrSuggest[i])
                }
            }
            vRoot!!.addView(tv)
        }

        // The popup is built on the first call, with this field's width at that moment and a
        // height of five rows. Later calls reuse that size even if the field has been resized.
        if (popupSuggest == null) {
            popupSuggest = PopupWindow(popupView, width, vH * 5) // 5 rows tall
            popupSuggest!!.isOutsideTouchable = false
        }

        if (!popupSuggest!!.isShowing) {
            val overlap = dpIntToPx(4)

            // The dropdown is shifted up by 4 dp so it overlaps the field's bottom edge. If the
            // popup is already showing, its content was rebuilt in place and it stays where it is.
            popupSuggest!!.showAsDropDown(this, 0, -overlap)
        }
    }

    var suggestClick: OnSuggestClickListener?
        get() = iOnSuggestClick
        set(listener) {
        iOnSuggestClick = listener

        // Setting the listener replaces any focus change listener that was set before.
        onFocusChangeListener = OnFocusChangeListener { _: View?, hasFocus: Boolean ->
            if (!hasFocus) {
                dismissSuggest()
            }
        }
    }

    interface OnSuggestClickListener {
        fun onSuggestClick(position: Int, text: String)
    }
}
