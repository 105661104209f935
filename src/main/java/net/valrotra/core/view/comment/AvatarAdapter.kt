/*
 * Shows avatars as square images in a RecyclerView and passes a tapped avatar to the given
 * listener. The adapter gives every holder the width it was built with. Binding loads the avatar's
 * url and stores the avatar, so the click handler reports the one currently bound.
 */
package net.valrotra.core.view.comment

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.ImageLayoutBinding
import app.util.loadImage

private val ImageLayoutBinding.imvAvatar get() = imageView

class AvatarAdapter(private val arrAvatar: ArrayList<Avatar>, private val widthItem: Int, private val listener: IOnClickAvatar):
    RecyclerView.Adapter<AvatarAdapter.AvatarHolder>() {

    class AvatarHolder(var binding: ImageLayoutBinding, height: Int, var listener: IOnClickAvatar) :
        RecyclerView.ViewHolder(binding.root) {

        var avatar: Avatar? = null

        init {
            // The single size sets both dimensions of the existing layout params, so each image is
            // a square widthItem pixels wide.
            binding.imvAvatar.layoutParams.height = height
            binding.imvAvatar.layoutParams.width = height
        }

        fun init(mAvatar: Avatar) {
            avatar = mAvatar
            loadImage(binding.imvAvatar, mAvatar.url)
            binding.imvAvatar.setOnClickListener { avatar?.let { listener.onClickAvatar(it) } }
        }

        fun release() {
        }
    }

    override fun onBindViewHolder(holder: AvatarHolder, i: Int) {
        val avatar: Avatar = arrAvatar[i]
        holder.init(avatar)
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): AvatarHolder {
        return AvatarHolder(ImageLayoutBinding.inflate(LayoutInflater.from(parent.context)), widthItem, listener)
    }

    override fun getItemCount(): Int {
        return arrAvatar.size
    }

    override fun onViewRecycled(holder: AvatarHolder) {
        super.onViewRecycled(holder)
        holder.release()
    }
}
