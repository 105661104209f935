package net.valrotra.core.view.comment.emoji

import android.graphics.Rect
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import net.valrotra.core.view.comment.emoji.listeners.OnEmojiBackspaceClickListener
import net.valrotra.core.view.comment.emoji.listeners.OnEmojiClickListener
import net.valrotra.core.view.comment.emoji.listeners.OnEmojiPopupDismissListener
import net.valrotra.core.view.comment.emoji.listeners.OnEmojiPopupShownListener
import net.valrotra.core.view.comment.emoji.listeners.OnSoftKeyboardCloseListener
import net.valrotra.core.view.comment.emoji.listeners.OnSoftKeyboardOpenListener

/**
 * A row of emoji in a popup at the bottom of rootView, above the soft keyboard when it is open:
 * a tap types the emoji into editText at the cursor, ⌫ deletes as the keyboard's delete key does.
 * toggle() shows or hides it. The keyboard counts as open while the window's visible frame leaves
 * more than a quarter of rootView's height below it.
 */
class EmojiPopup(
    private val rootView: View,
    private val editText: EditText,
    private val onEmojiPopupShownListener: OnEmojiPopupShownListener? = null,
    private val onSoftKeyboardCloseListener: OnSoftKeyboardCloseListener? = null,
    private val onSoftKeyboardOpenListener: OnSoftKeyboardOpenListener? = null,
    private val onEmojiBackspaceClickListener: OnEmojiBackspaceClickListener? = null,
    private val onEmojiClickListener: OnEmojiClickListener? = null,
    private val onEmojiPopupDismissListener: OnEmojiPopupDismissListener? = null
) {
    private val popup = PopupWindow(rootView.context)
    private var keyboardHeight = 0

    init {
        val row = LinearLayout(rootView.context)
        EMOJI.forEach { code -> row.addView(key(code) { type(Emoji(code)) }) }
        row.addView(key("⌫") { v ->
            editText.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
            onEmojiBackspaceClickListener?.onEmojiBackspaceClick(v)
        })
        popup.contentView = HorizontalScrollView(rootView.context).apply { addView(row) }
        popup.width = ViewGroup.LayoutParams.MATCH_PARENT
        popup.height = ViewGroup.LayoutParams.WRAP_CONTENT
        popup.setOnDismissListener { onEmojiPopupDismissListener?.onEmojiPopupDismiss() }
        rootView.viewTreeObserver.addOnGlobalLayoutListener {
            val frame = Rect().also { rootView.getWindowVisibleDisplayFrame(it) }
            val height = (rootView.rootView.height - frame.bottom).let { if (it > rootView.height / 4) it else 0 }
            if (height == keyboardHeight) return@addOnGlobalLayoutListener
            keyboardHeight = height
            if (height > 0) onSoftKeyboardOpenListener?.onKeyboardOpen(height) else onSoftKeyboardCloseListener?.onKeyboardClose()
        }
    }

    private fun key(text: String, click: View.OnClickListener) = TextView(rootView.context).apply {
        this.text = text
        textSize = 24f
        setPadding(20, 16, 20, 16)
        setOnClickListener(click)
    }

    private fun type(emoji: Emoji) {
        val start = maxOf(editText.selectionStart, 0)
        val end = maxOf(editText.selectionEnd, 0)
        editText.text.replace(minOf(start, end), maxOf(start, end), emoji.unicode)
        onEmojiClickListener?.onEmojiClick(emoji)
    }

    fun toggle() {
        if (popup.isShowing) {
            popup.dismiss()
        } else {
            popup.showAtLocation(rootView, Gravity.BOTTOM, 0, keyboardHeight)
            onEmojiPopupShownListener?.onEmojiPopupShown()
        }
    }

    private companion object {
        val EMOJI = listOf("😀", "😂", "😍", "😢", "😡", "😮", "🤔", "👍", "👏", "🙏", "❤️", "🔥")
    }
}
