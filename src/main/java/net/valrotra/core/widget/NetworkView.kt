/*
 * Wraps a progress layout and switches it between loading, error and content states. The caller
 * registers its own content views with `addViews`. `showLoading` and `showError` make those views
 * invisible, and `showContent` shows them. The spinner, message and error block are toggled to
 * match each state.
 */
package net.valrotra.core.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import app.binding.ProgressItemBinding
import net.valrotra.story.R
import app.util.announceAccessibility
import app.util.hide
import app.util.isAccessibilityOn
import app.util.makeInvisible
import app.util.setTextColorValue
import app.util.show

// The names that this view gives the parts of its progress layout.
private val ProgressItemBinding.progress get() = spinner
private val ProgressItemBinding.imvNoConnect get() = icon
private val ProgressItemBinding.tvMessage get() = caption
private val ProgressItemBinding.tvTitleError get() = title
private val ProgressItemBinding.tvError get() = subtitle
private val ProgressItemBinding.btnReload get() = footer
private val ProgressItemBinding.vError get() = content

class NetworkView : FrameLayout {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflateLayout()
    }

    private var views = arrayListOf<View>()
    private var noConnectImageSet = false
    private lateinit var binding: ProgressItemBinding

    private fun inflateLayout() {
        // Inflated without a parent and then added, so the layout becomes this frame's only child.
        binding = ProgressItemBinding.inflate(LayoutInflater.from(context))
        addView(binding.root)
    }

    fun addViews(vararg views: View) {
        // Views are only collected here; their visibility changes on the next `show*` call, and
        // the same view may be added twice.
        this.views.addAll(views)
    }

    fun hideNoConnectImage() {
        // `showError` never shows the icon again, so it stays hidden through later errors.
        binding.imvNoConnect.hide()
    }

    fun setTextColorWhite() {
        binding.tvMessage.setTextColorValue(Color.WHITE)
        binding.tvTitleError.setTextColorValue(Color.WHITE)
        binding.tvError.setTextColorValue(Color.WHITE)
    }

    fun setReloadClickListener(runnable: Runnable) {
        // Replaces any earlier reload listener.
        binding.btnReload.setOnClickListener {
            runnable.run()
        }
    }

    fun showError(msg: String = "") {
        views.forEach { it.makeInvisible() }
        binding.progress.hide()
        binding.tvMessage.hide()
        binding.vError.show()
        // The no-connect image is loaded on the first error only. setNoConnectImageSet(false)
        // makes the next error load it again.
        if (!noConnectImageSet) {
            noConnectImageSet = true
            binding.imvNoConnect.setImageResource(R.drawable.imgNoConnect)
        }
        // Set even when `msg` is empty, which clears any earlier error text.
        binding.tvError.text = msg

        if (isAccessibilityOn()) {
            val button = binding.btnReload
            // The description is rebuilt on each error from the button's current text before it is
            // announced.
            button.contentDescription = "Lỗi kết nối server, Nhấn đúp để ${button.text}"
            button.announceAccessibility()
        }
    }

    fun showLoading(msg: String = "") {
        views.forEach { it.makeInvisible() }
        binding.progress.show()
        // An empty message hides the caption instead of showing blank text.
        if (msg.isEmpty()) {
            binding.tvMessage.hide()
        } else {
            binding.tvMessage.show()
            binding.tvMessage.text = msg
        }
        binding.vError.hide()
    }

    fun showContent(msg: String = "") {
        views.forEach { it.show() }
        binding.progress.hide()
        if (msg.isEmpty()) {
            binding.tvMessage.hide()
        } else {
            binding.tvMessage.show()
            binding.tvMessage.text = msg
        }
        binding.vError.hide()
    }

    fun setNoConnectImageSet(status: Boolean) {
        noConnectImageSet = status
    }
}
