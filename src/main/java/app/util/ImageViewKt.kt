/*
 * Loads images with Glide. loadBitmap fetches a URL as a Bitmap and reports the result to an
 * AvatarLoadListener, and loadUrlInto passes that bitmap to EzAvatar, which draws it into the
 * view.
 */
package app.util

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import avatar.EzAvatar
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

// Tải ảnh Bitmap từ URL và trả kết quả về qua listener
fun loadBitmap(url: String, listener: AvatarLoadListener) {
    // The request is bound to the application context, so no view or activity lifecycle cancels
    // it, and a callback may still arrive after the screen is gone.
    Glide.with(getAppContext())
        .asBitmap()
        .load(url)
        .into(object : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                listener.onLoadSuccess(resource)
            }

            override fun onLoadCleared(placeholder: Drawable?) {
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                listener.onLoadFailed()
            }
        })
}

fun ImageView.tintColor(color: Int) {
    this.setColorFilter(color)
}

fun ImageView.loadImage(value: Any) {
    // Only Int and String values are loaded; any other type leaves the view unchanged.
    if (value is Int) Glide.with(context).load(value).into(this)
    else if (value is String) Glide.with(context).load(value).into(this)
}

fun ImageView.loadUrlInto(value: String) {
    loadBitmap(value, object : AvatarLoadListener {
        override fun onLoadSuccess(bm: Bitmap) {
            try {
                EzAvatar.with(context)
                    .avatarPlaceholder()
                    .build()
                    .bitmap(bm)
                    .into(this@loadUrlInto)
            } catch (ex: Exception) {
                logException(ex)
            }
        }

        // A failed load leaves whatever image the view already shows.
        override fun onLoadFailed() {
        }
    })
}
