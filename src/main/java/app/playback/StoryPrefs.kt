/*
 * Persists per-story playback settings and the last played story in KeyValueStore, building each
 * key from a fixed prefix plus the story id or link. Speed defaults to 10 and pitch to 100, both
 * when read and when reset. saveLastPlayed stores the story as JSON and its position under a
 * separate link-keyed entry, which getLastPlayed then reads back onto the decoded story.
 */
package app.playback

import app.util.fromJson
import com.google.gson.Gson
import net.valrotra.core.database.KeyValueStore
import net.valrotra.story.model.Story

object StoryPrefs {
    fun saveSpeed(idStory: String, speed: Int) {
        KeyValueStore.putInt("KEY_PLAY_SPEED" + idStory, speed)
    }

    fun savePitch(idStory: String, pitch: Int) {
        KeyValueStore.putInt("KEY_PLAY_PITCH" + idStory, pitch)
    }

    fun getSpeed(idStory: String): Int {
        return KeyValueStore.getInt("KEY_PLAY_SPEED" + idStory, 10)
    }

    fun getPitch(idStory: String): Int {
        return KeyValueStore.getInt("KEY_PLAY_PITCH" + idStory, 100)
    }

    fun resetSpeed(idStory: String) {
        KeyValueStore.putInt("KEY_PLAY_SPEED" + idStory, 10)
    }

    fun resetPitch(idStory: String) {
        KeyValueStore.putInt("KEY_PLAY_PITCH" + idStory, 100)
    }

    fun getLastPlayed(): Story? {
        val json = KeyValueStore.getString("KEY_LAST_PLAY")
        // An empty string means nothing has been saved, so no story is returned.
        if (json.isEmpty()) return null
        val story = fromJson(json, Story::class.java)
        // The position stored inside the JSON is replaced by the link-keyed value, which is 0 when
        // none was saved.
        story.position = getPosition(story)
        return story
    }

    fun getPosition(story: Story): Int {
        return KeyValueStore.getInt("KEY_POSITION_LAST_PLAY" + story.link, 0)
    }

    fun saveLastPlayed(story: Story) {
        saveLastPosition(story, story.position)
        val json = Gson().toJson(story)
        KeyValueStore.putString("KEY_LAST_PLAY", json)
    }

    private fun saveLastPosition(story: Story, position: Int) {
        KeyValueStore.putInt("KEY_POSITION_LAST_PLAY" + story.link, position)
    }

    fun saveContinueTime(id: String, time: Long) {
        KeyValueStore.putLong("KEY_CONTINUE" + id, time)
    }

    fun saveContinuePercent(story: Story, percent: Long) {
        KeyValueStore.putLong("KEY_CONTINUE_PERCENT" + story.link, percent)
    }

    fun getContinueTime(id: String): Long {
        return KeyValueStore.getLong("KEY_CONTINUE" + id, 0L)
    }
}
