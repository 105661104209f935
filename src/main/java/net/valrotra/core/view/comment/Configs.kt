/*
 * Holds avatar, name, channel and notification lists and a time; replyMax starts at 3.
 */
package net.valrotra.core.view.comment

class Configs {
    var time: Long = 0
    var avatar: ArrayList<Avatar> = arrayListOf()
    var name: ArrayList<String> = arrayListOf()
    var channel: ArrayList<Channel> = arrayListOf()
    var notification: ArrayList<Notification> = arrayListOf()
    val replyMax: Int = 3
}
