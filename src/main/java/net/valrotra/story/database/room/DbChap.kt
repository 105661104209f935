/*
 * Room entity for one chapter's content and title, keyed by its link.
 */
package net.valrotra.story.database.room

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
class DbChap {
    @PrimaryKey
    var link: String = ""
    var content: String = ""
    var title: String = ""
    var story_id: String = ""
}
