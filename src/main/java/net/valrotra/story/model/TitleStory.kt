/*
 * Pairs an id with a title.
 */
package net.valrotra.story.model

class TitleStory {
    var id = ""
    var title = ""
}
