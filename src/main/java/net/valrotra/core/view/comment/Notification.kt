/*
 * Holds a notification's title, image, time text, linked comment and seen flag.
 */
package net.valrotra.core.view.comment

class Notification {
    var id = ""
    var title = ""
    var idComment = ""
    var titleComment = ""
    var image = ""
    var time = ""
    var seen = true
}
