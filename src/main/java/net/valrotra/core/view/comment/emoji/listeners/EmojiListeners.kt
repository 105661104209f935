package net.valrotra.core.view.comment.emoji.listeners

import android.view.View
import net.valrotra.core.view.comment.emoji.Emoji

/** The events of EmojiPopup, each heard through one of these. */
fun interface OnEmojiPopupShownListener {
    fun onEmojiPopupShown()
}

fun interface OnEmojiPopupDismissListener {
    fun onEmojiPopupDismiss()
}

fun interface OnSoftKeyboardOpenListener {
    fun onKeyboardOpen(keyboardHeight: Int)
}

fun interface OnSoftKeyboardCloseListener {
    fun onKeyboardClose()
}

fun interface OnEmojiBackspaceClickListener {
    fun onEmojiBackspaceClick(v: View)
}

fun interface OnEmojiClickListener {
    fun onEmojiClick(emoji: Emoji)
}
