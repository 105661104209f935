package app.story.sync

import android.os.SystemClock
import app.config.AppConfig
import net.valrotra.story.R
import app.api.ApiCallback
import app.api.ApiClient
import app.api.ApiResponse
import app.api.ResponseCode
import event.DownloadListener as ChapterDownloadListener
import callback.EventCallback
import app.paging.LoadMore
import app.playback.StoryPrefs
import app.story.store.StoryStore
import app.task.ThreadRunner
import app.task.ThreadedTask
import app.time.FileDownloader
import app.util.fromJson
import app.util.formatFileSizeCompact
import app.util.formatFileSizeWhole
import app.util.logAny
import app.util.logDebug
import app.util.logException
import app.util.mContext
import app.util.postDelayedInt
import app.util.runGcThrottled
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import net.valrotra.core.view.base.BaseActivity
import net.valrotra.story.config.Api
import net.valrotra.story.config.TabHot
import net.valrotra.story.database.api.response.ArrStoryResponse
import net.valrotra.story.database.api.response.HomeResponse
import net.valrotra.story.database.api.response.OnlineResponse
import net.valrotra.story.database.api.response.RegexResponse
import net.valrotra.story.database.api.response.SubsResponse
import net.valrotra.story.database.room.DbChap
import net.valrotra.story.database.room.RoomDatabase
import net.valrotra.story.model.Chap
import net.valrotra.story.model.Story
import net.valrotra.story.model.TitleStory
import net.valrotra.story.player.PlayerService
import retrofit2.Call
import java.io.File
import java.util.Calendar
import java.util.HashMap

object StoryRepository {

    /**
     * Reports a single-chapter download started by startChapterDownload. onProgress carries the
     * percent and a formatted size and speed line, and onResult is called once at the end, always
     * with an empty message.
     */
    interface DownloadListener {
        fun onResult(success: Boolean, message: String)
        fun onProgress(percent: Int, message: String)
    }

    /**
     * onStart is called synchronously before the request is sent. onSuccess or onError follows
     * about one second after the response arrives.
     */
    interface SubscribeListener {
        fun onStart()
        fun onSuccess(response: SubsResponse)
        fun onError()
    }

    /**
     * Wall-clock milliseconds of the last online ping that was sent. Starting at 0 means the first
     * putOnline call always passes the throttle check.
     */
    private var lastOnlineSync: Long = 0

    // ─── API Access ──────────────────────────────────────────────────────────────

    fun getApi(): Api {
        // getConfig can return null before a config is loaded, and the !! then throws
        // NullPointerException. Only refreshRegex and loadOnlineStories catch it; every other
        // entry point lets it reach the caller.
        val config = StoryStore.getConfig()
        return config!!.api
    }

    fun refreshRegex() {
        try {
            // A failed or non-success response is retried from RegexCallback every 10 seconds. An
            // exception thrown here, such as a missing config, is only printed and schedules no
            // retry.
            ApiClient.enqueue(getApi().regex, HashMap(), 1, RegexCallback())
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    // ─── Home & Stories ──────────────────────────────────────────────────────────

    fun loadHome(listener: EventCallback) {
        val params = HashMap<String, String>().apply {
            // The page size comes from a resource integer, so it can change per configuration
            // without touching this code.
            put("limit", mContext.resources.getInteger(R.integer.limit).toString())
        }
        ApiClient.enqueue(getApi().home, params, 1, HomeCallback(listener))
    }

    /**
     * Load story list. Accepts:
     *  - TabHot   : loads news by tab id
     *  - Map<String,String> : search results
     *  - TitleStory : loads more stories under a title
     */
    fun loadStories(obj: Any, loadMore: LoadMore, listener: EventCallback): Call<*>? {
        // A request already in flight for this LoadMore makes the call return null and send
        // nothing, which prevents duplicate page requests while scrolling.
        if (loadMore.isLoading) return null

        val params = HashMap<String, String>()
        var url = ""

        when (obj) {
            is TabHot -> {
                url = getApi().news
                params["id"] = obj.id
            }
        }
        // The branches assign url in sequence. Only one of them can match because the argument
        // types are unrelated, so the last matching branch decides the endpoint.
        if (obj is Map<*, *>) {
            @Suppress("UNCHECKED_CAST")
            url = getApi().search
            // The search map is copied in as-is. The limit and page set below overwrite any keys
            // with those names it contains.
            params.putAll(obj as Map<String, String>)
        }
        if (obj is TitleStory) {
            url = getApi().homeMore
            params["id"] = obj.id
        }

        // List pages are ten times the home limit. For example, a resource value of 6 sends
        // limit=60.
        val limit = mContext.resources.getInteger(R.integer.limit) * 10
        params["limit"] = limit.toString()
        params["page"] = loadMore.page.toString()

        // Set once the request is built, so a config that is not loaded yet leaves it false.
        loadMore.isLoading = true
        // StoryListCallback clears isLoading before parsing, so a failed or unparseable response
        // still allows the next request.
        return ApiClient.enqueue(url, params, 1, StoryListCallback(loadMore, listener))
    }

    fun loadStory(id: String, listener: EventCallback) {
        val params = HashMap<String, String>().apply { put("id", id) }
        ApiClient.enqueue(getApi().story, params, 1, StoryCallback(listener))
    }

    // ─── Online Status ───────────────────────────────────────────────────────────

    fun loadOnlineStories(listener: EventCallback) {
        try {
            val params = HashMap<String, String>()
            // This is the only entry point that forwards a config or enqueue exception to the
            // listener, through onError(ex), rather than only logging it.
            ApiClient.enqueue(getApi().onlineAll, params, 1, OnlineCallback(listener))
        } catch (ex: Exception) {
            ex.printStackTrace()
            listener.onError(ex)
        }
    }

    fun putOnline(story: Story) {
        val now = Calendar.getInstance().timeInMillis
        // 30 * 2 * 1000 is 60000 ms, so at most one ping goes out per minute. For example, calls
        // at 0 s, 40 s and 70 s send only the first and the third.
        if (now - lastOnlineSync > 30 * 2 * 1000) {
            lastOnlineSync = now
            val params = HashMap<String, String>().apply {
                put("id", story.link)
                // Both puts use the key "id", so with comments enabled the map carries
                // story.comment instead of story.link.
                if (AppConfig.state.useComment()) put("id", story.comment)
            }
            ApiClient.enqueue(getApi().online, params, 1, OnlinePutCallback())
        }
    }

    /** Keeps the story, at its current chapter, as the one the player resumes. */
    fun saveLastPlayedChap(story: Story) {
        StoryPrefs.saveLastPlayed(story)
    }

    fun pushView(story: Story) {
        val params = HashMap<String, String>().apply {
            put("id", story.link)
            // Builds the id the same way as putOnline: story.comment replaces story.link when
            // comments are enabled.
            if (AppConfig.state.useComment()) put("id", story.comment)
        }
        ApiClient.enqueue(getApi().view, params, 1, ViewPushCallback())
    }

    // ─── Subscriptions ───────────────────────────────────────────────────────────

    fun checkNewChapters(story: Story, isSubscribe: Boolean, listener: SubscribeListener) {
        val subsNewChap = getApi().subsNewChap
        val params = HashMap<String, String>().apply {
            put("id", story.link)
            // The flag is sent as the literal strings "true" or "false", not as a number.
            put("subs", if (isSubscribe) "true" else "false")
        }
        listener.onStart()
        ApiClient.enqueue(subsNewChap, params, 1, SubscribeCallback(listener))
    }

    // ─── Chapters ────────────────────────────────────────────────────────────────

    /**
     * Loads chapter list. If [loadLocalCache] is true, first loads from local
     * cache then fetches fresh data from network.
     */
    fun loadChapters(story: Story, loadLocalCache: Boolean, listener: EventCallback) {
        // With the local cache, the cached list is posted after 400 ms while the network task
        // first sleeps 1000 ms. The cached result therefore usually reaches the listener before
        // the fresh one.
        if (loadLocalCache) {
            postDelayedInt(400) { loadLocalChapters(listener, story) }
        }
        ChapterListLoadTask(loadLocalCache, story, listener).execute()
    }

    fun fetchChapterContent(chap: Chap, listener: EventCallback): ThreadedTask {
        return ChapterContentTask(chap, listener).execute()
    }

    private fun loadLocalChapters(listener: EventCallback, story: Story) {
        val config = AppConfig.state
        // Calls onSuccess without any data so a preloaded state can render at once. When the
        // chapter file below also exists, the listener is notified a second time after it is read.
        if (config.isPreloaded) {
            listener.onSuccess()
        }
        if (config.useComment()) {
            val file = File(story.pathLocalArrChap)
            if (file.exists()) {
                LocalChapterLoadTask(story.pathLocalArrChap, story, listener).execute()
            }
        }
    }

    private fun loadChapterContent(chapter: Chap): Boolean {
        try {
            // A Room row for this link is used first, with no network call, so chapters saved by a
            // full download are read offline.
            val cached = RoomDatabase.getInstance().chapDao().getById(chapter.link)
            if (cached != null) {
                chapter.setContent(cached.getContent())
                return true
            }

            var result = false
            val params = HashMap<String, String>().apply { put("id", chapter.link) }
            // The call runs on the caller's thread. ChapterContentTask calls this from
            // doInBackground so it stays off the task's result callback.
            val response = ApiClient.execute(getApi().content, params, 1)
            when (response.status) {
                ResponseCode.SUCCESS -> {
                    chapter.setContent(response.body)
                    result = true
                }
                // On ERROR or CANCEL the chapter content is left untouched and false is returned.
                ResponseCode.ERROR -> return false
                ResponseCode.CANCEL -> return false
            }
            return result
        } catch (ex: Exception) {
            logException(ex)
            return false
        }
    }

    // ─── Data Cleanup ────────────────────────────────────────────────────────────

    fun deleteRemoteData() {
        ApiClient.enqueue(getApi().deleteData, HashMap(), 1, EmptyResponseCallback())
    }

    // ─── Download ────────────────────────────────────────────────────────────────

    /**
     * Downloads all chapters + cover image for a story to local storage.
     */
    fun loadAllChapters(context: BaseActivity, story: Story, downloadListener: ChapterDownloadListener) {
        ChapterDownloadTask(story, context, downloadListener).execute()
    }

    /**
     * Starts downloading a single chapter file and the story cover in a background thread.
     */
    fun startChapterDownload(story: Story, chap: Chap, listener: DownloadListener): ThreadRunner {
        // The tab string is read here and passed in, so the background thread builds progress
        // messages without touching resources.
        val tab = mContext.getString(R.string.tab)
        val runner = ThreadRunner(Runnable {
            downloadChapterFiles(chap, story, listener, tab)
        })
        runner.start()
        return runner
    }

    private fun downloadChapterFiles(chapter: Chap, story: Story, listener: DownloadListener, tab: String) {
        try {
            val audioUrl = chapter.getLinkDownload()
            // The audio file goes to the chapter's local path, and its progress is reported
            // through DownloadProgressCallback.
            val isAudioDownloaded = FileDownloader().download(
                mContext,
                FileDownloader.StorageLocation.FILE_DIR,
                chapter.getPathLocal(mContext, story),
                audioUrl,
                DownloadProgressCallback(tab, listener)
            )
            // The || short-circuits: a story that StoryStore reports as downloaded skips the cover
            // fetch and counts as having its image.
            val isImageDownloaded = StoryStore.isDownloaded(story)
                    || FileDownloader().downloadFile(mContext, FileDownloader.StorageLocation.FILE_DIR, story.pathLocalImage, story.avatar)

            SystemClock.sleep(500)
            // Both files must succeed before any link is rewritten. Otherwise the story and
            // chapter keep their online URLs and the listener gets false.
            if (isImageDownloaded && isAudioDownloaded) {
                story.avatar = "file://${story.pathLocalImage}"
                chapter.setDownload(true)
                chapter.setLinkOnline(chapter.link)
                chapter.setLink("file://${chapter.getPathLocal(mContext, story)}")
                // Refreshes the saved playback position and last-played entry so the player
                // notification reflects the local chapter.
                story.position = StoryPrefs.getPosition(story)
                StoryPrefs.saveLastPlayed(story)
                PlayerService.refreshNotification(mContext)
                SystemClock.sleep(500)
                listener.onResult(true, "")
                return
            }
        } catch (ex: Exception) {
            logException(ex)
        }
        listener.onResult(false, "")
    }

    private class DownloadProgressCallback(
        private val tab: String,
        private val listener: DownloadListener
    ) : FileDownloader.DownloadProgressListener() {

        override fun onProgress(percent: Int, downloadedBytes: Long, totalBytes: Long, speedBytes: Long) {
            // Joins the percent, downloaded and total sizes, and speed per second with the tab
            // string between groups. For example, percent 42 starts the text with "42%".
            val message = "${percent}%${tab}${formatFileSizeWhole(downloadedBytes)}/${formatFileSizeWhole(totalBytes)}${tab}${formatFileSizeCompact(speedBytes)}/s"
            logDebug(message)
            listener.onProgress(percent, message)
        }
    }

    /**
     * Fetches every chapter row for a story page by page into Room, then writes the chapter list
     * JSON file and the cover image, and reports true or false to the listener.
     */
    private class ChapterDownloadTask(
        private val story: Story,
        private val activity: BaseActivity,
        private val listener: ChapterDownloadListener
    ) : ThreadedTask() {

        /**
         * loadedCount grows by the number of rows in each page, and totalCount is the size of the
         * in-memory chapter list. Their ratio is the progress that onStart reports.
         */
        private var loadedCount = 0
        private var totalCount = 0

        override fun onStart() {
            // The counters are assigned inside doInBackground, so the values reported here depend
            // on when the task calls onStart.
            listener.onProgress(loadedCount, totalCount)
        }

        override fun doInBackground(): Any? {
            try {
                val download = getApi().download
                val params = HashMap<String, String>().apply { put("id", story.link) }
                totalCount = story.arrChapter.size
                loadedCount = 0

                // Fetches pages 1 to 99. A body of exactly "[]" ends the loop early. Any
                // non-success status aborts the whole download with false, and onPostExecute then
                // deletes the chapter rows of a story that was not downloaded before.
                for (page in 1 until 100) {
                    dispatchStart()
                    params["page"] = page.toString()

                    val response = ApiClient.execute(download, params, 1)
                    if (response.status != ResponseCode.SUCCESS) return false
                    // The comparison is exact, so a body such as "[ ]" is not treated as the end
                    // and goes through parsing.
                    if (response.body == "[]") break

                    val arrDbChap = Gson().fromJson<ArrayList<DbChap>>(
                        response.body, object : TypeToken<ArrayList<DbChap>>() {}.type
                    )
                    for (dbChap in arrDbChap) {
                        // Rows from the server are tagged with the story link before insert, which
                        // is what deleteByStoryId later matches on.
                        dbChap.setStory_id(story.link)
                        logAny(dbChap)
                    }
                    loadedCount += arrDbChap.size

                    RoomDatabase.getInstance().chapDao().insert(arrDbChap)
                    // Each page is inserted before the next one is fetched, so earlier pages are
                    // already stored when a later page fails.
                    runGcThrottled()
                }

                // Save chapter list as JSON
                FileDownloader().saveText(
                    activity,
                    FileDownloader.StorageLocation.FILE_DIR,
                    story.pathLocalArrChap,
                    GsonBuilder().disableHtmlEscaping().create().toJson(story.arrChapter)
                )

                // Download cover image
                if (story.avatar.startsWith("http")) {
                    val ok = FileDownloader().downloadFile(
                        activity,
                        FileDownloader.StorageLocation.FILE_DIR,
                        story.pathLocalImage,
                        story.avatar
                    )
                    if (ok) {
                        story.avatar = "file://${story.pathLocalImage}"
                    }
                }

                return true
            } catch (ex: Exception) {
                logException(ex)
                return false
            }
        }

        override fun onPostExecute(any: Any?) {
            // doInBackground returns a Boolean on every path, so this cast holds.
            val success = any as Boolean
            if (!success && !StoryStore.isDownloaded(story)) {
                // Removes rows inserted by earlier pages of this run, so a failed download leaves
                // no partial chapter set for the story. A downloaded story keeps its chapters.
                RoomDatabase.getInstance().chapDao().deleteByStoryId(story.link)
            }
            listener.onResult(success, "")
        }
    }

    private class LocalChapterLoadTask(
        private val pathLocal: String,
        private val story: Story,
        private val listener: EventCallback
    ) : ThreadedTask() {

        override fun doInBackground(): Any {
            // The file is read and parsed with no exception handling in this method.
            val json = FileDownloader.readTextFile(pathLocal)
            val chapters = Gson().fromJson<ArrayList<Chap>>(
                json, object : TypeToken<ArrayList<Chap>>() {}.type
            )
            // Replaces the whole in-memory chapter list with the cached one before the listener is
            // told to refresh.
            story.arrChapter = chapters
            return true
        }

        override fun onPostExecute(any: Any?) {
            listener.onSuccess()
        }
    }

    private class ChapterListLoadTask(
        private val fromLocalCache: Boolean,
        private val story: Story,
        private val listener: EventCallback
    ) : ThreadedTask() {

        override fun doInBackground(): Any? {
            try {
                if (fromLocalCache) {
                    // The delay gives the cached list, posted after 400 ms, time to show first.
                    SystemClock.sleep(1000)
                }
                val params = HashMap<String, String>().apply { put("id", story.link) }
                return ApiClient.execute(getApi().arrChap, params, 1)
            } catch (ex: Exception) {
                logException(ex)
                // Returning false instead of an ApiResponse sends onPostExecute into the onError
                // branch.
                return false
            }
        }

        override fun onPostExecute(any: Any?) {
            try {
                if (any is ApiResponse) {
                    when (any.status) {
                        ResponseCode.SUCCESS -> {
                            val chapters = Gson().fromJson<ArrayList<Chap>>(
                                any.body, object : TypeToken<ArrayList<Chap>>() {}.type
                            )
                            // With the cache shown, the fresh list is passed to the listener
                            // without replacing story.arrChapter, so the caller decides how to
                            // merge it. Without the cache, the story is updated in place.
                            if (fromLocalCache) {
                                listener.onSuccess(chapters)
                            } else {
                                story.arrChapter = chapters
                                listener.onSuccess()
                            }
                        }
                        ResponseCode.ERROR -> listener.onError()
                        ResponseCode.CANCEL -> listener.onError()
                    }
                } else {
                    listener.onError()
                }
            } catch (ex: Exception) {
                listener.onError()
                logException(ex)
            }
        }
    }

    private class ChapterContentTask(
        private val chapter: Chap,
        private val listener: EventCallback
    ) : ThreadedTask() {

        override fun doInBackground(): Any {
            return loadChapterContent(chapter)
        }

        override fun onPostExecute(any: Any?) {
            // loadChapterContent returns a Boolean on every path, including exceptions.
            if (any as Boolean) {
                listener.onSuccess()
            } else {
                listener.onError()
            }
        }
    }

    // ─── API Callbacks ───────────────────────────────────────────────────────────

    private class EmptyResponseCallback : ApiCallback {
        override fun onResponse(request: ApiResponse) {}
    }

    private class RegexCallback : ApiCallback {
        override fun onResponse(request: ApiResponse) {
            try {
                if (request.status == ResponseCode.SUCCESS) {
                    val regexResponse = fromJson(request.body, RegexResponse::class.java)
                    // The parsed regex list replaces the one StoryStore hands to text-to-speech.
                    StoryStore.setTtsRegexes(regexResponse.arrRegex)
                } else {
                    // Retries indefinitely every 10 seconds until a SUCCESS response arrives. A
                    // parse exception on a successful response is only logged and ends the
                    // retries.
                    postDelayedInt(10000) { refreshRegex() }
                }
            } catch (ex: Exception) {
                logException(ex)
            }
        }
    }

    private class HomeCallback(private val listener: EventCallback) : ApiCallback {
        override fun onResponse(request: ApiResponse) {
            try {
                when (request.status) {
                    ResponseCode.SUCCESS -> {
                        val home = fromJson(request.body, HomeResponse::class.java)
                        listener.onSuccess(home)
                    }
                    ResponseCode.ERROR -> listener.onError()
                    ResponseCode.CANCEL -> listener.onError()
                }
            } catch (ex: Exception) {
                listener.onError()
                logException(ex)
            }
        }
    }

    private class OnlineCallback(private val listener: EventCallback) : ApiCallback {
        override fun onResponse(request: ApiResponse) {
            try {
                // Called before the status check, so logging is turned off for these polling
                // responses whether they succeed or fail.
                request.disableLogging()
                when (request.status) {
                    ResponseCode.SUCCESS -> {
                        val onlineResponse = fromJson(request.body, OnlineResponse::class.java)
                        listener.onSuccess(onlineResponse.data)
                    }
                    ResponseCode.ERROR -> listener.onError()
                    ResponseCode.CANCEL -> listener.onError()
                }
            } catch (ex: Exception) {
                listener.onError()
                logException(ex)
            }
        }
    }

    private class OnlinePutCallback : ApiCallback {
        override fun onResponse(request: ApiResponse) {
            logDebug("Put Online")
        }
    }

    private class ViewPushCallback : ApiCallback {
        override fun onResponse(request: ApiResponse) {
            logDebug("Push View")
        }
    }

    private class StoryCallback(private val listener: EventCallback) : ApiCallback {
        override fun onResponse(request: ApiResponse) {
            try {
                when (request.status) {
                    ResponseCode.SUCCESS -> {
                        // A body of the literal text "null" is treated as no stories and becomes
                        // an empty list rather than a parse.
                        if (request.body == "null") {
                            listener.onSuccess(ArrayList<Any>())
                        } else {
                            val sr = fromJson(request.body, ArrStoryResponse::class.java)
                            listener.onSuccess(sr.arrStory)
                        }
                    }
                    ResponseCode.ERROR -> listener.onError()
                    ResponseCode.CANCEL -> listener.onError()
                }
            } catch (ex: Exception) {
                listener.onError()
                logException(ex)
            }
        }
    }

    private class SubscribeCallback(private val listener: SubscribeListener) : ApiCallback {
        override fun onResponse(request: ApiResponse) {
            // Delivery is held back one second after the response, regardless of its status.
            postDelayedInt(1000) { notifySubscription(request, listener) }
        }

        private fun notifySubscription(request: ApiResponse, listener: SubscribeListener) {
            try {
                if (request.status == ResponseCode.SUCCESS) {
                    val subsResponse = fromJson(request.body, SubsResponse::class.java)
                    // Both the transport status and the status field in the body must indicate
                    // success. Anything else, including an exception, ends in onError.
                    if (subsResponse.status.equals("success")) {
                        listener.onSuccess(subsResponse)
                        return
                    }
                }
            } catch (ex: Exception) {
                logException(ex)
            }
            listener.onError()
        }
    }

    private class StoryListCallback(
        private val loadMore: LoadMore,
        private val listener: EventCallback
    ) : ApiCallback {
        override fun onResponse(request: ApiResponse) {
            try {
                // Reset first, before parsing, so the loading flag clears even when the listener
                // or parsing throws.
                loadMore.isLoading = false
                when (request.status) {
                    ResponseCode.SUCCESS -> {
                        // Handles a literal "null" body the same way as StoryCallback: an empty
                        // list instead of a parse.
                        if (request.body == "null") {
                            listener.onSuccess(ArrayList<Any>())
                        } else {
                            val responseObj = fromJson(request.body, ArrStoryResponse::class.java)
                            listener.onSuccess(responseObj.arrStory)
                        }
                    }
                    ResponseCode.ERROR -> listener.onError()
                    ResponseCode.CANCEL -> listener.onError()
                }
            } catch (ex: Exception) {
                listener.onError()
                logException(ex)
            }
        }
    }
}
