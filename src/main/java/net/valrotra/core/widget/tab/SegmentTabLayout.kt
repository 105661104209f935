package net.valrotra.core.widget.tab

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.tab.OnTabSelectListener
import app.util.getPrimaryColor

/**
 * A row of segments, one selected. A tap on another segment selects it (and the page of a linked
 * ViewPager) and reports onTabSelect; a tap on the selected one reports onTabReselect.
 */
class SegmentTabLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val tabs = ArrayList<TextView>()
    private var listener: OnTabSelectListener? = null
    private var pager: ViewPager? = null
    private val color = getPrimaryColor()
    var currentTab = 0
        private set

    var typeface: Typeface? = null
        set(value) {
            field = value
            tabs.forEach { it.typeface = value }
        }

    init {
        orientation = HORIZONTAL
        background = GradientDrawable().apply {
            cornerRadius = 8 * resources.displayMetrics.density
            setStroke((resources.displayMetrics.density).toInt().coerceAtLeast(1), color)
        }
    }

    fun setTabData(titles: Array<String>) {
        removeAllViews()
        tabs.clear()
        titles.forEachIndexed { index, title ->
            val tab = TextView(context)
            tab.text = title
            tab.gravity = Gravity.CENTER
            tab.setPadding(0, 16, 0, 16)
            typeface?.let { tab.typeface = it }
            tab.setOnClickListener { onTap(index) }
            addView(tab, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
            tabs.add(tab)
        }
        setCurrentTab(currentTab.coerceAtMost(titles.size - 1).coerceAtLeast(0))
    }

    fun setViewPager(viewPager: ViewPager) {
        pager = viewPager
    }

    fun setOnTabSelectListener(listener: OnTabSelectListener) {
        this.listener = listener
    }

    fun setCurrentTab(position: Int) {
        currentTab = position
        tabs.forEachIndexed { index, tab ->
            val selected = index == position
            tab.setBackgroundColor(if (selected) color else Color.TRANSPARENT)
            tab.setTextColor(if (selected) Color.WHITE else color)
            tab.isSelected = selected
        }
    }

    /** No segment here shows a message count, so there is none to hide. */
    fun hideMsg(position: Int) {}

    private fun onTap(position: Int) {
        if (position == currentTab) {
            listener?.onTabReselect(position)
            return
        }
        setCurrentTab(position)
        pager?.currentItem = position
        listener?.onTabSelect(position)
    }
}
