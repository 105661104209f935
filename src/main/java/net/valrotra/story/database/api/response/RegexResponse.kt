/*
 * Response body wrapping a list of Regex from/to entries.
 */
package net.valrotra.story.database.api.response

class RegexResponse {
    var arrRegex: ArrayList<Regex> = ArrayList()
}
