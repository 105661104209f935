/*
 * Drives a RecyclerView whose rows are ready-made View objects held in items, plus a trailing
 * LoadMoreItem marker. getItemViewType maps the marker to the load-more type and everything else
 * to the frame type. onCreateViewHolder builds the matching holder, and onBindViewHolder either
 * moves the stored View into the frame or asks the load-more row to fetch.
 */
package app.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.model.LoadMoreItem
import net.valrotra.core.view.base.BaseActivity

abstract class BaseListAdapter(val mActivity: BaseActivity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnLoadMoreListener {
        fun onLoadMore(holder: LoadMoreViewHolder)
    }

    companion object {
        private const val VIEW_TYPE_ITEM_VIEW: Int = 1001
        private const val VIEW_TYPE_LOAD_MORE: Int = 1002
    }

    private var loadMoreListener: OnLoadMoreListener? = null

    /**
     * Checked at bind time; while false, a bound load-more row does not call requestLoadMore.
     */
    private var loadMoreEnabled = true
    // Marker entry that shows the load-more row at the end of the list
    private val loadMoreItem = LoadMoreItem()
    val items = ArrayList<Any>()

    val inflater by lazy { LayoutInflater.from(mActivity) }

    /** The name that subclasses give the host activity. */
    val activity: BaseActivity get() = mActivity

    fun setOnLoadMoreListener(iOnLoadMore: OnLoadMoreListener) {
        loadMoreListener = iOnLoadMore
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return when (items[position]) {
            is LoadMoreItem -> VIEW_TYPE_LOAD_MORE
            is View -> VIEW_TYPE_ITEM_VIEW
            else -> VIEW_TYPE_ITEM_VIEW
        }
    }

    /**
     * Appends listNew instead of replacing, first taking the marker off the end. Example: 5
     * entries whose last is the marker, 3 new items and loadMore true. oldSize becomes 4 and row 4
     * is reported removed; the list grows to 8 and rows 4 to 7 are reported inserted.
     */
    fun replaceItems(listNew: ArrayList<Any>, loadMore: Boolean) {
        var oldSize = items.size
        if (items.remove(loadMoreItem)) {
            oldSize -= 1
            notifyItemRemoved(oldSize)
        }
        items.addAll(listNew)
        if (loadMore) items.add(loadMoreItem)
        notifyItemRangeInserted(oldSize, items.size - oldSize)
    }

    /**
     * Appends without sending any change notification.
     */
    fun addViews(vararg view: View) {
        items.addAll(view.toList())
    }

    fun clearItems() {
        val oldSize = items.size
        items.clear()
        notifyItemRangeRemoved(0, oldSize)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is FrameViewHolder) {
            val view = items[position] as View
            if (holder.vRoot.childCount > 0) {
                holder.vRoot.removeAllViews()
            }
            // A View can have only one parent, and adding one that is still attached elsewhere
            // throws, so it is detached first.
            if (view.parent != null) {
                (view.parent as ViewGroup).removeView(view)
            }
            holder.vRoot.addView(view)
        }
        if (holder is LoadMoreViewHolder && loadMoreEnabled) {
            holder.requestLoadMore()
        }
    }

    /**
     * setOnLoadMoreListener must have been called first, because the listener is read with !! when
     * a load-more row is built.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_ITEM_VIEW -> FrameViewHolder.create(mActivity)
            VIEW_TYPE_LOAD_MORE -> LoadMoreViewHolder.create(mActivity, parent, loadMoreListener!!)
            else -> EmptyViewHolder.create(mActivity)
        }
    }

    /**
     * Emptying the frame releases the item View so it can be attached to another holder later.
     */
    override fun onViewRecycled(viewHolder: RecyclerView.ViewHolder) {
        super.onViewRecycled(viewHolder)
        if (viewHolder is FrameViewHolder) {
            viewHolder.vRoot.removeAllViews()
        }
    }
}
