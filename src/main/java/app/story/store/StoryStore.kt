/*
 * A singleton that stores a reader's downloaded, favorite and history story lists as JSON strings
 * in KeyValueStore, along with settings, config, TTS regexes and per-story flags. Each getter
 * reads and parses the stored string again on every call. Each add or remove reads a list, edits
 * it by matching story link, writes the whole list back, then posts an EventBus string so
 * listeners can refresh. Deleting a download or a chapter runs as a ThreadedTask that does file
 * and database work in doInBackground and calls the FinishListener in onPostExecute. History also
 * keeps an in-memory list that isInHistory reads.
 */
package app.story.store

import org.greenrobot.eventbus.EventBus
import app.config.AppConfig
import callback.FinishListener
import app.playback.StoryPrefs
import app.task.ThreadedTask
import app.time.FileDownloader
import app.util.convertTo
import app.util.fromJson
import app.util.logDebug
import app.util.logException
import app.util.postDelayedInt
import app.util.toJson
import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import net.valrotra.core.database.KeyValueStore
import net.valrotra.story.config.Config
import net.valrotra.story.database.api.response.Regex
import net.valrotra.story.database.room.RoomDatabase
import net.valrotra.story.model.Chap
import net.valrotra.story.model.Settings
import net.valrotra.story.model.Story
import net.valrotra.story.player.PlayerService
import java.io.File
import java.util.Calendar

object StoryStore {
    /**
     * Holds the last history list loaded or written by getHistory, addHistory or clearHistory.
     * isInHistory reads it only while it is non-empty, so an empty cache falls back to storage.
     */
    private var historyCache = arrayListOf<Story>()

    // The property forms that callers use.
    val config: Config? @JvmName("configValue") get() = getConfig()
    /**
     * Each property read goes through the getter, so every access parses the stored JSON again.
     */
    val history: ArrayList<Story> @JvmName("historyValue") get() = getHistory()
    val favorites: ArrayList<Story> @JvmName("favoritesValue") get() = getFavorites()
    val downloads: ArrayList<Story> @JvmName("downloadsValue") get() = getDownloads()
    val ttsRegexes: ArrayList<Regex> @JvmName("ttsRegexesValue") get() = getTtsRegexes()

    /**
     * The listener is called only after the chapter file is removed and the player has been
     * reloaded.
     */
    fun deleteDownloadedChapter(context: Context, story: Story, chap: Chap, finishListener: FinishListener) {
        DeleteChapterTask(chap, story, context, finishListener).execute()
    }

    /**
     * Removes the story's entry from the stored download list, deletes its local folder and the
     * chapter rows keyed by its link, then pads the run time before notifying.
     */
    class DeleteDownloadTask(private val story: Story, private val finishListener: FinishListener) : app.task.ThreadedTask() {
        override fun doInBackground(): Any {
            val beginTime = Calendar.getInstance().timeInMillis
            val arrDownload = getDownloads()
            (0 until arrDownload.size)
                    .firstOrNull { arrDownload[it].link == story.link }
                    ?.let { arrDownload.removeAt(it) }
            // Only the first entry with the same link is removed before the list is written back.
            KeyValueStore.putString("MY_KEY_DOWNLOAD", Gson().toJson(arrDownload))
            FileDownloader.deleteFile(story.pathLocalFolder)
            RoomDatabase.getInstance().chapDao().deleteByStoryId(story.link)
            // Pad the task to a minimum duration
            val totalTime = Calendar.getInstance().timeInMillis - beginTime
            // For example, 300 ms of work sleeps 800 - 300 = 500 ms, so the task takes about 800
            // ms. Work that takes 700 ms or more is not padded.
            if (totalTime < 700) {
                android.os.SystemClock.sleep(800 - totalTime)
            }
            return true
        }

        override fun onPostExecute(any: Any?) {
            notifyDownloadChanged()
            finishListener.onFinish()
        }
    }

    class DeleteChapterTask(private val chap: Chap, private val story: Story, private val context: Context, private val finishListener: FinishListener) : ThreadedTask() {
        override fun doInBackground(): Any {
            val beginTime = Calendar.getInstance().timeInMillis
            val file = File(chap.link.replace("file://", ""))
            if (file.exists()) {
                val result = file.delete()
                logDebug("Delete $result")
            }
            // Points the chapter back at its online link and clears its downloaded flag, so later
            // playback does not use the deleted file.
            chap.link = chap.linkOnline
            chap.isDownload = false
            // Refreshes the story's position from StoryPrefs before saving it as last played, so
            // the saved entry keeps the current playback position.
            story.position = StoryPrefs.getPosition(story)
            StoryPrefs.saveLastPlayed(story)
            // Pad the task to a minimum duration
            val totalTime = Calendar.getInstance().timeInMillis - beginTime
            // For example, 150 ms of work sleeps 450 ms, bringing the task to about 600 ms.
            if (totalTime < 600) {
                android.os.SystemClock.sleep(600 - totalTime)
            }
            return true
        }

        override fun onPostExecute(any: Any?) {
            PlayerService.reload(context)
            finishListener.onFinish()
        }
    }

    fun removeFavorite(story: Story) {
        // If no entry has a matching link, the unchanged list is still written and the change
        // event still posted.
        val arrFavorite = StoryStore.getFavorites()
        (0 until arrFavorite.size)
                .firstOrNull { arrFavorite[it].link == story.link }
                ?.let { arrFavorite.removeAt(it) }
        KeyValueStore.putString("MY_KEY_FAVORITE", arrFavorite.toJson())
        notifyFavoriteChanged()
    }

    fun removeHistory(story: Story) {
        val arrHistory = StoryStore.getHistory()
        (0 until arrHistory.size)
                .firstOrNull { arrHistory[it].link == story.link }
                ?.let { arrHistory.removeAt(it) }
        KeyValueStore.putString("MY_KEY_HISTORY", arrHistory.toJson())
        notifyHistoryChanged()
    }

    /**
     * A delay of exactly 0 posts at once. Any other value, including the default, posts after a
     * fixed 500 ms, so the argument is only tested against zero.
     */
    fun notifyDownloadChanged(delayMillis: Int = 500) {
        if (delayMillis == 0) {
            EventBus.getDefault().post("EVENT_REFRESH_DOWNLOAD")
        } else {
            postDelayedInt(500) { postRefreshDownload() }
        }
    }

    private fun postRefreshDownload() {
        EventBus.getDefault().post("EVENT_REFRESH_DOWNLOAD")
    }

    fun notifyFavoriteChanged(delayMillis: Int = 500) {
        if (delayMillis == 0) {
            EventBus.getDefault().post("EVENT_REFRESH_FAVORITE")
        } else {
            postDelayedInt(500) { postRefreshFavorite() }
        }
    }

    private fun postRefreshFavorite() {
        EventBus.getDefault().post("EVENT_REFRESH_FAVORITE")
    }

    fun notifyHistoryChanged(delayMillis: Int = 500) {
        if (delayMillis == 0) {
            EventBus.getDefault().post("EVENT_REFRESH_HISTORY")
        } else {
            postDelayedInt(500) { postRefreshHistory() }
        }
    }

    private fun postRefreshHistory() {
        EventBus.getDefault().post("EVENT_REFRESH_HISTORY")
    }

    fun getDownloads(): ArrayList<Story> {
        val json = KeyValueStore.getString("MY_KEY_DOWNLOAD")
        // An empty stored string means nothing has been saved yet and gives an empty list rather
        // than a parse.
        return if (json.isEmpty()) ArrayList()
        else Gson().fromJson(json, DownloadListToken().getType()) as ArrayList<Story>
    }

    fun getFavorites(): ArrayList<Story> {
        val json = KeyValueStore.getString("MY_KEY_FAVORITE")
        return if (json.isEmpty()) ArrayList()
        else Gson().fromJson(json, FavoriteListToken().getType()) as ArrayList<Story>
    }

    fun getHistory(): ArrayList<Story> {
        val json = KeyValueStore.getString("MY_KEY_HISTORY")
        // The parsed list also replaces historyCache on every call.
        val arrStory = if (json.isEmpty()) ArrayList<Story>()
        else Gson().fromJson(json, HistoryListToken().getType()) as ArrayList<Story>
        historyCache = arrStory
        return arrStory
    }

    fun getTtsRegexes(): ArrayList<Regex> {
        val json = KeyValueStore.getString("REGEX_TTS", "")
        return if (json.isEmpty()) ArrayList()
        else Gson().fromJson(json, RegexListToken().getType()) as ArrayList<Regex>
    }

    fun getConfig(): Config? {
        val json = KeyValueStore.getString("KEY_CONFIG_23")
        // Returns null while no config has been stored, so callers must handle absence.
        return if (json.isEmpty()) null
        else fromJson(json, Config::class.java)
    }

    fun getLastPlayedChapLink(story: Story): String {
        // Returns the marker "--empty--" when no chapter was saved for this story link.
        return KeyValueStore.getString("KEY_CHAP_PLAY" + story.link, "--empty--")
    }

    fun getSettings(): Settings {
        val json = KeyValueStore.getString("KEY_SETTINGS23")
        // Falls back to a default Settings object when none has been saved.
        return if (json.isEmpty()) Settings()
        else fromJson(json, Settings::class.java)
    }

    fun isDownloaded(story: Story): Boolean {
        val arrDownload = getDownloads()
        for (i in 0 until arrDownload.size) {
            if (arrDownload[i].link == story.link) {
                return true
            }
        }
        return false
    }

    /**
     * Returns the stored entry, not the argument, so fields saved at download time come from
     * storage.
     */
    fun findDownloaded(story: Story): Story? {
        val arrDownload = getDownloads()
        for (i in 0 until arrDownload.size) {
            if (arrDownload[i].link == story.link) {
                return arrDownload[i]
            }
        }
        return null
    }

    fun isFavorite(story: Story): Boolean {
        val arrFavorite = getFavorites()
        for (i in 0 until arrFavorite.size) {
            if (arrFavorite[i].link == story.link) {
                return true
            }
        }
        return false
    }

    fun isInHistory(story: Story): Boolean {
        // Using the cache avoids a parse on each check. Only an empty cache triggers a read from
        // storage.
        val arrHistory = if (historyCache.isNotEmpty()) historyCache else getHistory()
        (0 until arrHistory.size)
                .firstOrNull { arrHistory[it].link == story.link }
                ?.let { return true }
        return false
    }

    fun hasNewChapter(story: Story): Boolean {
        // Defaults to false for a story whose flag was never set.
        return KeyValueStore.getBoolean("KEY_SUBS_NEW_CHAP" + story.link, false)
    }

    fun addDownload(storyIn: Story) {
        val story = storyIn.convertTo(Story::class.java) as Story
        // When AppConfig.isThisAppFull is false, the download entry is saved with no chapters.
        if (!AppConfig.isThisAppFull) {
            story.arrChapter = arrayListOf()
        }
        story.isDownload = true
        val arrDownload = getDownloads()
        (0 until arrDownload.size)
                .firstOrNull { arrDownload[it].link == story.link }
                ?.let { arrDownload.removeAt(it) }
        // Any older entry with the same link was removed first, so the list stays newest-first
        // with one entry per link.
        arrDownload.add(0, story)
        KeyValueStore.putString("MY_KEY_DOWNLOAD", arrDownload.toJson())
        notifyDownloadChanged()
    }

    fun setTtsRegexes(arrRegex: ArrayList<Regex>) {
        KeyValueStore.putString("REGEX_TTS", arrRegex.toJson())
    }

    fun addFavorite(storyIn: Story) {
        val story = storyIn.convertTo(Story::class.java) as Story
        story.arrChapter = ArrayList()
        story.isFavorite = true
        val arrFavorite = getFavorites()
        (0 until arrFavorite.size)
                .firstOrNull { arrFavorite[it].link == story.link }
                ?.let { arrFavorite.removeAt(it) }
        arrFavorite.add(0, story)
        // Keeps at most 90 favorites. Adding to a list of 90 gives 91, and the last (oldest) entry
        // is dropped.
        if (arrFavorite.size > 90) {
            arrFavorite.removeAt(arrFavorite.size - 1)
        }
        KeyValueStore.putString("MY_KEY_FAVORITE", arrFavorite.toJson())
        notifyFavoriteChanged()
    }

    /**
     * A TypeToken subclass keeps the generic element type at runtime so Gson can parse into
     * ArrayList<Regex>.
     */
    class RegexListToken : TypeToken<ArrayList<Regex>>()

    fun addHistory(storyIn: Story) {
        val story = storyIn.convertTo(Story::class.java) as Story
        /**
         * Chapters are cleared so history entries stay small.
         */
        story.arrChapter = ArrayList()
        story.isHistory = true
        val arrHistory = getHistory()
        (0 until arrHistory.size)
                .firstOrNull { arrHistory[it].link == story.link }
                ?.let { arrHistory.removeAt(it) }
        arrHistory.add(0, story)
        /**
         * Same 90-entry cap as favorites: the oldest entry is dropped once a 91st is added.
         */
        if (arrHistory.size > 90) {
            arrHistory.removeAt(arrHistory.size - 1)
        }
        KeyValueStore.putString("MY_KEY_HISTORY", arrHistory.toJson())
        /**
         * Keeps the cache equal to what was just written, so isInHistory sees the new entry
         * without a reparse.
         */
        historyCache = arrHistory
        notifyHistoryChanged()
    }

    fun saveLastPlayedChap(story: Story, chap: Chap) {
        // Stored under a key built from the story link, so each story keeps its own last chapter.
        KeyValueStore.putString("KEY_CHAP_PLAY" + story.link, chap.link)
    }

    fun saveSettings(value: Settings) {
        KeyValueStore.putString("KEY_SETTINGS23", value.toJson())
    }

    fun setHasNewChapter(story: Story, hasNewChap: Boolean) {
        KeyValueStore.putBoolean("KEY_SUBS_NEW_CHAP" + story.link, hasNewChap)
    }

    /**
     * Runs on the calling thread and sleeps 500 ms per story, so ten downloads block for at least
     * 5 seconds.
     */
    fun clearDownloads() {
        try {
            val arrDownload = getDownloads()
            for (story in arrDownload) {
                try {
                    FileDownloader.deleteFile(story.pathLocalFolder)
                    RoomDatabase.getInstance().chapDao().deleteByStoryId(story.link)
                    android.os.SystemClock.sleep(500)
                } catch (e: Exception) {
                    // A failure for one story is logged and the loop goes on to the next story.
                    logException(e)
                }
            }
            // The stored list is emptied even if some folders or rows failed to delete. If reading
            // the list throws, nothing is cleared.
            KeyValueStore.putString("MY_KEY_DOWNLOAD", Gson().toJson(arrayListOf<Story>()))
        } catch (e: Exception) {
            logException(e)
        }
    }

    fun clearFavorites() {
        // Unlike the remove methods, posts no refresh event.
        KeyValueStore.putString("MY_KEY_FAVORITE", arrayListOf<Story>().toJson())
    }

    fun clearHistory() {
        KeyValueStore.putString("MY_KEY_HISTORY", arrayListOf<Story>().toJson())
        // Resets the cache so the next isInHistory call reads storage.
        historyCache = arrayListOf()
    }

    fun deleteDownload(story: Story, finishListener: FinishListener) {
        DeleteDownloadTask(story, finishListener).execute()
    }

    /**
     * The three Story tokens describe the same type. Each getter uses its own token.
     */
    class DownloadListToken : TypeToken<ArrayList<Story>>()

    class FavoriteListToken : TypeToken<ArrayList<Story>>()

    class HistoryListToken : TypeToken<ArrayList<Story>>()
}
