/*
 * Holds a channel's id and title, set by constructor or left empty.
 */
package net.valrotra.core.view.comment

class Channel {
    var id = ""
    var title = ""

    constructor()

    constructor(id: String, title: String) {
        this.id = id
        this.title = title
    }
}
