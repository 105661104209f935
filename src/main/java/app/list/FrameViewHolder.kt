/*
 * Wraps an empty full-width, wrap-content FrameLayout; BaseListAdapter places each item View into
 * it on bind and removes it on recycle.
 */
package app.list

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView

open class FrameViewHolder(val vRoot: FrameLayout) : RecyclerView.ViewHolder(vRoot) {

    companion object {
        fun create(context: Context): FrameViewHolder {
            val root = FrameLayout(context)
            root.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            return FrameViewHolder(root)
        }
    }
}
