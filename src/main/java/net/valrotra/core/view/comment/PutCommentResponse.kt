/*
 * Carries a status, message, time and a default empty Comment.
 */
package net.valrotra.core.view.comment

class PutCommentResponse {
    var status = ""
    var comment = Comment()
    var message = ""
    var time: Long = 0
}
