/*
 * Holds one chapter's links, title and content, plus download-state flags changed through explicit
 * accessor functions. Fields marked @Transient become transient JVM fields, which Java
 * serialization and Gson's default settings skip, so those states and the content are not carried
 * that way. getPathLocal nests the chapter's flattened link under its story's folder.
 */
package net.valrotra.story.model

import android.content.Context

class Chap {

    var isDownload = false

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

    // The accessor forms that Kotlin callers use (the download code, the chapter list).
    @JvmName("titleOf") fun getTitle() = title
    @JvmName("linkDownloadOf") fun getLinkDownload() = linkDownload
    @JvmName("isDownloadingOf") fun isDownloading() = isDownloading
    @JvmName("isWaitDownloadOf") fun isWaitDownload() = isWaitDownload
    /**
     * JvmName keeps each of these functions from clashing with the getter or setter that the
     * property already generates under the same JVM name.
     */
    @JvmName("linkTo") fun setLink(value: String) {
        link = value
    }
    @JvmName("linkOnlineTo") fun setLinkOnline(value: String) {
        linkOnline = value
    }
    @JvmName("contentTo") fun setContent(value: String) {
        content = value
    }
    @JvmName("downloadTo") fun setDownload(value: Boolean) {
        isDownload = value
    }
    @JvmName("downloadingTo") fun setDownloading(value: Boolean) {
        isDownloading = value
    }
    @JvmName("waitDownloadTo") fun setWaitDownload(value: Boolean) {
        isWaitDownload = value
    }
    @JvmName("msgDownloadingTo") fun setMsgDownloading(value: String) {
        msgDownloading = value
    }

    /**
     * Strips the http or https prefix and turns each slash into an underscore, so a remainder of
     * a/b/c becomes the single segment a_b_c.
     */
    private fun genIdLink(): String {
        return link
                .replace("https://", "")
                .replace("http://", "")
                .replace("/", "_")
    }

    /**
     * Yields filesDir/story/<story segment>/<chapter segment>, the same story folder
     * Story.getPathLocalFolder builds.
     */
    fun getPathLocal(context: Context, story: Story) =
            "${context.filesDir}/story/${story.genIdLink()}/${genIdLink()}"

}
