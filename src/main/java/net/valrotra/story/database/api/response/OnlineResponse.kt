/*
 * Response body whose data holds free-form string key-value pairs.
 */
package net.valrotra.story.database.api.response

class OnlineResponse {
    var data: HashMap<String, String> = hashMapOf()
}
