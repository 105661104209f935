/*
 * Extends the Material TabLayout so that, after each tab is added, the stored typeface is applied
 * to the TextViews directly inside that tab's view, logging rather than throwing if the view tree
 * differs.
 */
package net.valrotra.core.widget.smarttablayout

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import app.font.FontManager
import app.util.logException

/**
 * A TabLayout that applies a custom typeface to the text of its tabs.
 */
class SmartTabLayout : TabLayout {

    private var tabTypeface: Typeface = FontManager.getTypeface()

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /** The typeface of the tabs added from now on. */
    fun setTypeface(typeface: Typeface) {
        tabTypeface = typeface
    }

    override fun addTab(tab: TabLayout.Tab, position: Int, selected: Boolean) {
        // The superclass call must run first, so that a view for this tab exists at tab.position.
        super.addTab(tab, position, selected)
        try {
            // Assumes the first child is the strip holding one view per tab; a wrong cast lands in
            // the catch.
            val slidingTabStrip = getChildAt(0) as ViewGroup
            val tabView = slidingTabStrip.getChildAt(tab.position) as ViewGroup
            val tabViewChildCount = tabView.childCount
            (0 until tabViewChildCount).forEach {
                // Only direct children are checked, so a nested TextView keeps its typeface.
                val tabViewChild = tabView.getChildAt(it)
                if (tabViewChild is TextView) {
                    tabViewChild.typeface = tabTypeface
                }

            }
        } catch (e: Exception) {
            // On any failure the tab keeps its default typeface.
            logException(e)
        }
    }

}
