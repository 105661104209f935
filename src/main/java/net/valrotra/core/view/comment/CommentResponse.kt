/*
 * Carries a comment page, its status, next-page token, time and optional configs.
 */
package net.valrotra.core.view.comment

class CommentResponse {
    var status = ""
    var message = ""
    var arrComment: ArrayList<Comment> = arrayListOf()
    var nextPageToken = ""
    var time: Long = 0
    var configs: Configs? = null
}
