/*
 * Response body reporting a subs flag plus status and message text.
 */
package net.valrotra.story.database.api.response

class SubsResponse {
    var subs = false
    var status = ""
    var message = ""
}
