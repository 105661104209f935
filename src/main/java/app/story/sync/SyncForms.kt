package app.story.sync

import android.content.Context
import net.valrotra.story.database.room.DbChap
import net.valrotra.story.player.PlayerService

// The accessor forms that the download code uses on a chapter row.
internal fun DbChap.getContent() = content

internal fun DbChap.setStory_id(value: String) {
    story_id = value
}

/** Rebuilds the player's notification after a chapter of the playing story was downloaded. */
fun PlayerService.Companion.refreshNotification(context: Context) = sendChangeSettings(context)
