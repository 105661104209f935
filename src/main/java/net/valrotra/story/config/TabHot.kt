/*
 * A tab entry with an id and a title, both empty by default.
 */
package net.valrotra.story.config

class TabHot {
    var id = ""
    var title = ""
}
