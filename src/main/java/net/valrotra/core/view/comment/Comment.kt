/*
 * Holds one comment's author, text, likes, flags and nested replies.
 */
package net.valrotra.core.view.comment

class Comment {
    var id = ""
    var avatar = ""
    var name = ""
    var forward = ""
    var message = ""
    var reply = ""
    var like = 0
    var time: Long = 0
    var yourLike = false
    var yourComment = false
    var vip = false
    var replyType = ""
    var replyData: ArrayList<Comment> = arrayListOf()
    var canReply = true
    var canLike = true

    /**
     * Treats the gap as seconds, with 30-day months and 360-day years: a gap of 7200 is at least
     * 3600 but under 86400, so it gives "2 giờ".
     */
    fun getTimeAgo(now: Long): String {
        val diff = now - time
        return if (diff < 60) {
            "$diff giây"
        } else if (diff < 3600) {
            "${(diff / 60).toInt()} phút"
        } else if (diff < 86400) {
            "${(diff / 3600).toInt()} giờ"
        } else if (diff < 2592000) {
            "${(diff / 86400).toInt()} ngày"
        } else if (diff < 31104000) {
            "${(diff / 2592000).toInt()} tháng"
        } else {
            "${(diff / 31104000).toInt()} năm"
        }
    }
}
