/*
 * One filter option with id, title and image strings, each empty by default.
 */
package net.valrotra.story.config

class FilterStory {
    var id = ""
    var title = ""
    var image = ""
}
