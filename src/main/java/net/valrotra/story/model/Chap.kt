package net.valrotra.story.model

import android.content.Context

class Chap {

    var isDownload = false

    /**
     * These transient fields hold runtime state only, so Gson leaves them out by default.
     */
    @Transient
    var isDownloading = false

    @Transient
    var isWaitDownload = false

    var title: String = ""

    var link: String = ""

    var linkDownload: String = ""

    var linkOnline: String = ""

    @Transient
    var msgDownloading: String = ""

    @Transient
    var content: String = ""

    private fun genIdLink(): String {
        return link
                .replace("https://", "")
                .replace("http://", "")
                .replace("/", "_")
    }

    /**
     * Gives filesDir/story/<story link id>/<chapter link id>.
     */
    fun getPathLocal(context: Context, story: Story) =
            "${context.filesDir}/story/${story.genIdLink()}/${genIdLink()}"

}
