/*
 * Builds a placeholder holder: a centred TextView with fixed text, full parent width and a height
 * of 300. BaseListAdapter creates it for any view type it does not handle.
 */
package app.list

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    companion object {

        fun create(context: Context): EmptyViewHolder {
            val textView = TextView(context)
            textView.text = "--> EMPTY <--"
            textView.gravity = Gravity.CENTER
            textView.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300)
            return EmptyViewHolder(textView)
        }
    }
}
