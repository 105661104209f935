/*
 * Wraps a list of Story objects as one response body.
 */
package net.valrotra.story.database.api.response

import net.valrotra.story.model.Story

class ArrStoryResponse {
    var arrStory: ArrayList<Story> = arrayListOf()
}
