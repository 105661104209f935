/*
 * Shows each FilterStory from a list as a clickable title in a RecyclerView and opens the matching
 * filter in StoryActivity when a title is tapped. The adapter keeps the list it is given and reads
 * it both when binding and when clicked, so changes to that list must be reported to the adapter
 * to keep rows and clicks in step.
 */
package story.category

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.logException
import net.valrotra.core.view.base.BaseActivity
import net.valrotra.story.R
import net.valrotra.story.config.FilterStory
import net.valrotra.story.view.story.StoryActivity

/**
 * Cập nhật dữ liệu chuyên mục vào grid view
 */
class CategoryAdapter(
        private val context: BaseActivity,
        private val arrCategory: ArrayList<FilterStory>) : RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>() {

    class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Looked up once per inflated row so rebinding does not search the layout again.
         */
        var titleView: TextView = itemView.findViewById(R.id.tvTitle)
            private set
    }

    override fun getItemCount(): Int = arrCategory.size

    fun bindItem(holder: CategoryViewHolder, position: Int) {
        val category = arrCategory[position]
        val titleView = holder.titleView

        titleView.text = category.title
        // Each rebind of a recycled holder replaces its previous listener.
        titleView.setOnClickListener { onItemClicked(holder, it) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.category_item, parent, false)

        return CategoryViewHolder(view)
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) = bindItem(holder, position)

    private fun onItemClicked(holder: CategoryViewHolder, view: View) {
        try {
            // The position is read at tap time rather than captured at bind, so a row that moved
            // still opens its current category; any failure, such as an out-of-range index, is
            // logged.
            val index = holder.layoutPosition

            StoryActivity.openFilter(context, arrCategory[index])
        } catch (e: Exception) {
            logException(e)
        }
    }
}
