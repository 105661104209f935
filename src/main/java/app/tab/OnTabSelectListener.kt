package app.tab

/** A tap on a segment of a SegmentTabLayout: another segment is selected, or the current one again. */
interface OnTabSelectListener {
    fun onTabSelect(position: Int)
    fun onTabReselect(position: Int)
}
