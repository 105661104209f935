/*
 * Shows notifications in a RecyclerView, one row each, and reports a tapped row to the given
 * listener. Each row has an image, an HTML title, the time text and a marker shown only for unseen
 * items. Binding stores the notification in the holder and sets the row's click handler, so a tap
 * reports the notification currently bound.
 */
package net.valrotra.core.view.comment

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.ImageTextBinding
import app.util.loadImage
import app.util.makeInvisible
import app.util.setHtmlText
import app.util.show

// The names that the adapter gives the row's views.
private val ImageTextBinding.imvAvatar get() = imageView
private val ImageTextBinding.tvTitle get() = titleView
private val ImageTextBinding.tvTime get() = subtitleView
/**
 * The divider serves as the unseen marker.
 */
private val ImageTextBinding.vSeen get() = divider

class NotificationAdapter(private val arrNotification: ArrayList<Notification>, private val listener: IOnClickNotification):
    RecyclerView.Adapter<NotificationAdapter.NotificationHolder>() {

    class NotificationHolder(var binding: ImageTextBinding, var listener: IOnClickNotification) :
        RecyclerView.ViewHolder(binding.root) {

        var notification: Notification? = null

        fun init(mNotification: Notification) {
            notification = mNotification
            loadImage(binding.imvAvatar, mNotification.image)
            // The title goes through the HTML helper, while the time string is shown as given.
            setHtmlText(binding.tvTitle, mNotification.title)
            binding.tvTime.text = mNotification.time
            // Both branches set the marker, since a recycled holder would otherwise keep the
            // previous item's state.
            if (mNotification.seen) {
                binding.vSeen.makeInvisible()
            } else {
                binding.vSeen.show()
            }
            binding.root.setOnClickListener { notification?.let { listener.onClickNotification(it) } }
        }

        fun release() {
        }
    }

    override fun onBindViewHolder(holder: NotificationHolder, i: Int) {
        val notification: Notification = arrNotification[i]
        holder.init(notification)
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): NotificationHolder {
        return NotificationHolder(ImageTextBinding.inflate(LayoutInflater.from(parent.context)), listener)
    }

    override fun getItemCount(): Int {
        return arrNotification.size
    }

    override fun onViewRecycled(holder: NotificationHolder) {
        super.onViewRecycled(holder)
        holder.release()
    }
}
