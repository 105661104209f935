/*
 * Fills a list widget with filter titles, one row per FilterStory. Rows are reused by keeping a
 * holder in each view's tag.
 */
package app.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import net.valrotra.story.R
import net.valrotra.core.view.base.BaseActivity
import net.valrotra.core.widget.text.MyTextView
import net.valrotra.story.config.FilterStory

internal class FilterAdapter(
    private val mActivity: BaseActivity,
    private val arrFilter: ArrayList<FilterStory>
) : BaseAdapter() {
    override fun getCount(): Int = arrFilter.size
    override fun getItem(position: Int): Any = arrFilter[position]
    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * A new row is inflated and tagged with its holder. A recycled row gets its holder back from
     * the tag, which must be a FilterHolder or the cast throws. Both paths set this position's
     * title.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        return if (convertView == null) {
            val myView = LayoutInflater.from(mActivity).inflate(R.layout.itemFilter,parent,false)
            val holder = FilterHolder(myView).apply {
                titleView.text = arrFilter[position].title
            }
            myView.tag = holder
            myView
        } else {
            (convertView.tag as FilterHolder).apply {
                titleView.text = arrFilter[position].title
            }
            convertView
        }
    }

    /**
     * Caches the title view found at inflation, so recycled rows skip the lookup.
     */
    class FilterHolder(view: View) {
        val titleView: MyTextView = view.findViewById(R.id.tvTitle)
    }
}
