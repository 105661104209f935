/*
 * A mutable holder of named request strings plus a regex field, each starting as an empty string.
 */
package net.valrotra.story.config

class Api {
    var home = ""
    var homeMore = ""
    var arrChap = ""
    var news = ""
    var search = ""
    var content = ""
    var download = ""
    var view = ""
    var subsNewChap = ""
    var online = ""
    var onlineAll = ""
    var story = ""

    var block = ""
    var deleteData = ""

    var regex = ""
}
