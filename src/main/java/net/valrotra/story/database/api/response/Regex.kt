/*
 * One from/to text pair with a repeat count defaulting to 1.
 */
package net.valrotra.story.database.api.response

class Regex {
    var from: String = ""
    var to: String = ""
    var loop: Int = 1
}
