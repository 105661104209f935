package ui.spacing

/**
 * How a comment row joins the thread: ReplyView draws its connector line from this, and the
 * server's replyType strings are these names.
 */
enum class ReplyType {
    NONE, SUPER, REPLY_ONE, REPLY_MULTI
}
