/*
 * Shows one story row: thumbnail, title, status label, view count, rating and a live listener
 * count, with the look and the click target chosen by the AppConfig variant. bind must run before
 * any click or update, because the click handlers, updateOnline and DeleteDialog all read the
 * lateinit story. While bound, the holder is registered with ListenCounter and in the adapter's
 * holders map; release, called on recycle, undoes the ListenCounter registration. The
 * accessibility description is rebuilt after each bind and after every change to the online count.
 */
package app.story.list

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import app.binding2.ProgressLabelBinding
import callback.FinishListener
import app.rating.toStars
import app.config.AppConfig
import app.res.ListenCounter
import net.valrotra.story.R
import app.story.store.StoryStore
import app.story.sync.StoryRepository
import app.util.animateAndClear
import app.util.formatCountString
import app.util.hide
import app.util.isAccessibilityOn
import app.util.isAdminUser
import app.util.loadImage
import app.util.logException
import app.util.show
import app.util.showShortToast
import net.valrotra.core.view.base.BaseActivity
import net.valrotra.core.view.base.BaseDialog
import net.valrotra.core.widget.LabelView
import net.valrotra.core.widget.MyRatingBar
import net.valrotra.core.widget.text.MyTextView
import net.valrotra.story.model.Story
import net.valrotra.story.player.PlayerActivity
import net.valrotra.story.view.details.DetailsActivity

class StoryViewHolder(
    mActivity: BaseActivity,
    itemView: View,
    height: Int,
    private val adapter: StoryAdapter
) : RecyclerView.ViewHolder(itemView) {
    private val context: BaseActivity = mActivity
    private val title = itemView.findViewById<MyTextView>(R.id.tvTitle)
    private val thumb = itemView.findViewById<ImageView>(R.id.imvThumb)
    private val avatar = itemView.findViewById<ImageView>(R.id.imvAvatar)
    private val avatarView: View
    private val viewsContainer = itemView.findViewById<View>(R.id.vView)
    private val viewsText = itemView.findViewById<TextView>(R.id.tvView)
    val onlineText = itemView.findViewById<TextView>(R.id.tvOnline)
    private val viewIcon = itemView.findViewById<ImageView>(R.id.imvView)
    private val statusLabel = itemView.findViewById<LabelView>(R.id.tvStatus)
    lateinit var story: Story
    private var autoPlay: Boolean = false
    private val ratingBar: MyRatingBar? = itemView.findViewById<MyRatingBar>(R.id.ratingBar)

    /**
     * Variants B and A each swap the view icon and thumbnail drawables. Variant A also tilts the
     * thumbnail by 10 degrees.
     */
    init {
        if (AppConfig.isVariantB()) {
            loadImage(viewIcon, R.drawable.ic_views_details)
            thumb.setImageResource(R.drawable.ic_thumb_details)
        }

        if (AppConfig.isVariantA()) {
            viewIcon.setImageResource(R.drawable.ic_views_player)
            thumb.setImageResource(R.drawable.ic_thumb_player)
            thumb.rotation = -10f
        }

        avatarView = itemView.findViewById(R.id.vAvatar)
        // The avatar area takes the height that the adapter computed from the item width.
        avatarView.layoutParams.height = height

        // A tap clears the saved percent and records a view through StoryRepository. It then opens
        // the player in variant A or the details screen in variant B.
        avatarView.setOnClickListener { v: View? ->
            try {
                this.story.setPercent(0)
                StoryRepository.pushView(this.story)

                if (AppConfig.isVariantA()) {
                    PlayerActivity.start(context, this.story)
                }

                if (AppConfig.isVariantB()) {
                    // Downloaded stories open with start. Others go through open.
                    if (this.story.isDownload) {
                        DetailsActivity.start(context, this.story)
                    } else {
                        DetailsActivity.open(context, this.story)
                    }
                }

                // Dims the title at once to the same 0.6 alpha that bind gives stories in history.
                title.alpha = 0.6f
            } catch (e: Exception) {
                logException(e)
            }
        }

        avatarView.setOnLongClickListener { v: View? ->
            try {
                // Only downloaded, favorite or history stories offer the delete dialog.
                if (this.story.isDownload || this.story.isFavorite || this.story.isHistory
                ) {
                    this.showDeleteDialog()
                    return@setOnLongClickListener true
                }
            } catch (e: Exception) {
                logException(e)
            }
            // A long press that offers no deletion stays unconsumed, so the click listener can
            // also run on release.
            false
        }

        // For admin users the title is made clickable with an empty handler, so taps on it are
        // consumed there and do nothing.
        if (isAdminUser()) {
            title.setOnClickListener { }
        }
    }

    private fun showDeleteDialog() {
        val dialog = DeleteDialog(this, context)
        dialog.show()
    }

    fun bind(obj: Story, autoPlay: Boolean) {
        this.story = obj
        this.autoPlay = autoPlay
        // Entries are keyed by story id, so a later bind of the same story replaces the entry with
        // this holder.
        this.adapter.holders[obj.id] = this

        loadImage(avatar, obj.avatar)
        title.text = obj.title

        // Once StoryStore reports the story in history, the temp flag is set on the story, so
        // later binds short-circuit before the lookup.
        if (this.story.isHistoryTemp || StoryStore.isInHistory(this.story)) {
            this.story.setHistoryTemp(true)
            title.alpha = 0.6f
        } else {
            title.alpha = 1f
        }

        if (obj.label.isEmpty()) {
            hide(statusLabel)
        } else {
            show(statusLabel)

            // Labels take the form "text<=>colour": the part before the separator is shown and the
            // part after is parsed as the background colour. A label without the separator is
            // shown as it is. An unparsable colour throws, and the adapter's bind logs it.
            val parts: Array<String> = obj.label.split("<=>").toTypedArray()

            if (obj.label.contains("<=>")) {
                statusLabel.text = parts[0]
                statusLabel.setBgColor(Color.parseColor(parts[1]))
            } else {
                statusLabel.text = obj.label
            }
        }

        if (obj.view.isEmpty()) {
            hide(viewsContainer)
        } else {
            show(viewsContainer)

            viewsText.text = formatCountString(obj.view)

            try {
                // The view-count pill is tinted with the avatar palette colour when one is given.
                if (obj.avatarPalette.length > 0) {
                    ViewCompat.setBackgroundTintList(
                        viewsText,
                        ColorStateList.valueOf(Color.parseColor(obj.avatarPalette))
                    )
                }
            } catch (e: Exception) {
                // an unparsable palette colour keeps the default tint
            }
        }

        updateOnline(false)

        // set rating bar
        ratingBar?.let {
            if (AppConfig.isVariantB()) {
                // rate is parsed as a float and halved before toStars, so "8" passes 4 and an
                // unparsable rate passes 0.
                it.setRating(toStars((obj.rate.toFloatOrNull() ?: 0f) / 2))
                show(it)
            } else {
                hide(it)
            }
        }

        // The holder itself is the registration key. Each change re-runs updateOnline with
        // animation.
        ListenCounter.register(context, this, object : ListenCounter.Callback {
            override fun onChanged() {
                updateOnline(true)
            }
        })

        updateContentDescription()
    }

    fun release() {
        ListenCounter.unregister(this)
    }

    /**
     * Runs only in variant A or when autoPlay is on. The ListenCounter text takes priority over
     * story.online, and the row is hidden only when both are empty. It animates in only when an
     * animated update finds it GONE.
     */
    private fun updateOnline(animated: Boolean) {
        try {
            if (AppConfig.isVariantA() || autoPlay) {
                val text = ListenCounter.text(story)
                if (text.isEmpty() && story.online.isEmpty()) {
                    hide(onlineText)
                } else {
                    if (animated && onlineText.visibility == View.GONE) {
                        animateAndClear(onlineText)
                    } else {
                        show(onlineText)
                    }

                    if (text.isEmpty()) {
                        onlineText.text = story.online
                    } else {
                        onlineText.text = text
                    }
                }

                updateContentDescription()
            }
        } catch (e: Exception) {
            logException(e)
        }
    }

    /**
     * Built only while accessibility is on. The message joins the title, the view count with dots
     * turned into commas and the K or M suffixes spelled out as words, and the online text when it
     * is visible, and sets it on the avatar.
     */
    private fun updateContentDescription() {
        try {
            if (isAccessibilityOn()) {
                var message = "Truyện " + title.text + ","
                message += viewsText.text.toString()
                    .replace(".", ",")
                    .replace("K", " nghìn")
                    .replace("M", " triệu") + " lượt nghe,"

                if (onlineText.visibility == View.VISIBLE) {
                    message += onlineText.text.toString() + " đang nghe,"
                }

                avatar.contentDescription = message
            }
        } catch (e: Exception) {
            logException(e)
        }
    }

    /**
     * Confirms deletion of the holder's current story.
     */
    private class DeleteDialog(holder: StoryViewHolder, mActivity: BaseActivity) :
        BaseDialog(mActivity) {
        lateinit var binding: ProgressLabelBinding
        private val holder: StoryViewHolder = holder

        override fun initLayout(): View {
            binding = ProgressLabelBinding.inflate(LayoutInflater.from(mActivity))
            return binding.root
        }

        override fun initView() {
            this.tvTitle.setText(holder.story.title)

            val labelView = binding.tvProgress
            val progressBar = binding.progress
            progressBar.isIndeterminate = true

            val d = this

            labelView.setLines(2)
            labelView.setText("Bạn muốn xóa truyện: " + holder.story.title + " ?")

            btnCancel.text = "Đóng"
            btnCancel.setOnClickListener { v -> d.dismiss() }

            btnOK.text = "Xóa"
            // Downloads are deleted asynchronously. The dialog becomes non-cancelable, shows the
            // indeterminate progress and hides both buttons until the finish callback shows a
            // toast and dismisses it. Other stories are removed from history and from favorites,
            // whichever apply, and the dialog closes at once.
            btnOK.setOnClickListener { v ->
                if (holder.story.isDownload) {
                    d.setCancelable(false)

                    progressBar.visibility = View.VISIBLE
                    hide(btnCancel)
                    hide(btnOK)

                    StoryStore.deleteDownload(holder.story, object : FinishListener {
                        override fun onFinish(vararg data: Any?) {
                            showShortToast("Đã xóa " + holder.story.title)
                            d.dismiss()
                        }
                    })
                } else {
                    if (holder.story.isHistory) {
                        StoryStore.removeHistory(holder.story)
                    }
                    if (holder.story.isFavorite) {
                        StoryStore.removeFavorite(holder.story)
                    }

                    showShortToast("Đã xóa " + holder.story.title)
                    d.dismiss()
                }
            }
        }
    }
}
