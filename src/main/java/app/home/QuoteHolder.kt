/*
 * Holds the quote item's image view, looked up once when the holder is created.
 */
package app.home

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import net.valrotra.story.R

internal class QuoteHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val imageView: ImageView = itemView.findViewById(R.id.imvAvatar)
}
