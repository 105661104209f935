/*
 * Groups a titled, identified set of Story objects within a response.
 */
package net.valrotra.story.database.api.response

import net.valrotra.story.model.Story

class DataAudio {
    var id: String = ""
    var title: String = ""
    var arrStory: ArrayList<Story> = arrayListOf()
}
