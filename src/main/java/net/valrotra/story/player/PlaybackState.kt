/*
 * Carries one playback event, decoded from the JSON string in an intent's "AUDIO" extra; action
 * selects which of the other fields the receiver reads.
 */
package net.valrotra.story.player

import android.content.Intent
import app.util.fromJson
import net.valrotra.story.model.Chap

class PlaybackState(val action: String) {
    /**
     * Current chapter index.
     */
    var chapterIndex: Int = 0
    var chapter: Chap? = null

    /**
     * Error message.
     */
    var errorMessage: String = ""

    /**
     * Buffered position.
     */
    var bufferedPosition: Int = 0

    var timestamp: Long = 0

    var position: Int = 0
    var duration: Int = 0
    /**
     * Passed unchanged to the listener's onTimerChanged.
     */
    var progress: Int = 0

    companion object {
        /**
         * Extracts the PlaybackState from an intent.
         */
        fun fromIntent(intent: Intent?): PlaybackState? {
            return if (intent != null && intent.action == "AUDIO") {
                // The !! operators throw if the extras or the "AUDIO" string are missing.
                fromJson(intent.extras!!.getString("AUDIO")!!, PlaybackState::class.java)
            } else null
        }
    }
}
