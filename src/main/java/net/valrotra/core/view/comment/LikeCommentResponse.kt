/*
 * Carries a status, message and comment, which starts as an empty Comment.
 */
package net.valrotra.core.view.comment

class LikeCommentResponse {
    var status = ""
    var comment = Comment()
    var message = ""
}
