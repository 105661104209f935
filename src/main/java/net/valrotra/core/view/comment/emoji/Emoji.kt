package net.valrotra.core.view.comment.emoji

/** One emoji of EmojiPopup, as the text that it types. */
class Emoji(val unicode: String)
