package app.home

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.res.IdRes

/**
 * Looks up the image view once per inflated item, so binds skip findViewById.
 */
internal class QuoteHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val imageView: ImageView = itemView.findViewById(IdRes.imvAvatar)
}
