/*
 * A ViewPager whose pages are its own child views from the layout. setupAdapter gathers them in
 * order into a ViewPagerAdapter, so call it after the children exist.
 */
package net.valrotra.core.widget.viewpager

import adapter.ViewPagerAdapter
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

class MyViewPager : ViewPager {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * setupAdapter: Cài đặt adapter cho ViewPager dựa trên các child views.
     */
    fun setupAdapter() {
        val tabs = mutableListOf<View>()
        for (i in 0 until childCount) {
            tabs.add(getChildAt(i))
        }
        adapter = ViewPagerAdapter(tabs)
    }

}
