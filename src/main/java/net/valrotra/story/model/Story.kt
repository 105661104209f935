/*
 * Holds one story's metadata, local flags and chapter list; SerializedName sets the JSON keys Gson
 * uses, including alternates accepted on read. genIdLink flattens link into the folder name that
 * the path helpers put under filesDir/story. genInformation builds a <br>-separated summary, and
 * audio returns the chapter at position, or null.
 */
package net.valrotra.story.model

import com.google.gson.reflect.TypeToken
import app.util.mContext
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import app.config.AppConfig

class Story {

    var isStory: Boolean = false

    var isAudio: Boolean = false

    var position: Int = 0

    var isHistoryTemp: Boolean = false

    var isHistory: Boolean = false

    var isSubsNewChap: Boolean = false

    var isFavorite: Boolean = false

    var isDownload: Boolean = false

    var percent: Int = 0

    @SerializedName("total_chap")
    var totalChap: Int = 0

    var id: String = ""

    var title: String = ""

    /**
     * Written as "avatar"; on reading, Gson also accepts the key "image".
     */
    @SerializedName(value = "avatar", alternate = ["image"])
    var avatar: String = ""

    @SerializedName(value = "avatar_palette")
    var avatarPalette: String = ""

    var link: String = ""

    var comment: String = ""

    @SerializedName(value = "desc", alternate = ["desc_story"])
    var desc: String = ""

    var author: String = ""

    var status: String = ""

    var label: String = ""

    var information: String = ""

    var rate: String = ""

    @SerializedName(value = "ratingCount", alternate = ["rating_count"])
    var ratingCount: String = ""

    var size: String = ""

    var genre: ArrayList<String> = ArrayList()

    @SerializedName(value = "genre_str")
    var genreStr: String = ""

    var view: String = ""

    var online: String = ""

    var arrChapter: ArrayList<Chap> = arrayListOf()

    /**
     * Depends on the global mContext; stories with the same link share one folder.
     */
    fun getPathLocalFolder(): String {
        return "${mContext.filesDir}/story/${genIdLink()}"
    }

    fun getPathLocalImage(): String {
        return "${getPathLocalFolder()}/Image.png"
    }

    fun getPathLocalArrChap(): String {
        return "${getPathLocalFolder()}/ArrChap.json"
    }

    // The property forms that the download code uses.
    val pathLocalFolder: String @JvmName("pathLocalFolder") get() = getPathLocalFolder()
    val pathLocalImage: String @JvmName("pathLocalImage") get() = getPathLocalImage()
    val pathLocalArrChap: String @JvmName("pathLocalArrChap") get() = getPathLocalArrChap()

    // The setter forms that the list rows use.
    @JvmName("percentTo") fun setPercent(value: Int) {
        percent = value
    }

    @JvmName("historyTempTo") fun setHistoryTemp(value: Boolean) {
        isHistoryTemp = value
    }

    /**
     * Same flattening as Chap.genIdLink: scheme prefix removed, slashes turned into underscores.
     */
    fun genIdLink(): String {
        return link.replace("https://", "")
                .replace("http://", "")
                .replace("/", "_")
    }

    /**
     * Concatenates up to four parts, each skipped when empty: the author line, the status and
     * chapter count line (skipped when AppConfig.hideChapter is set), the genre line and
     * information. For example, author X, status "full" and three chapters start the text with
     * "Tác giả: X<br>Full bộ: 3 chương<br>".
     */
    fun genInformation(): String {
        var result = ""
        result += if (author.isEmpty()) {
            ""
        } else {
            "Tác giả: $author<br>"
        }
        // contains is case-sensitive, so a status of "Full" picks the second label.
        val trangThai = if (status.contains("full")) "Full bộ: " else "Đang ra: "
        result += if (AppConfig.hideChapter) {
            ""
        } else {
            "$trangThai${arrChapter.size} chương<br>"
        }
        var theLoai = ""
        // Parses genreStr only while genre is still empty and stores the result, so later calls
        // reuse it; text that is not a JSON string array makes Gson throw.
        if (genreStr.isNotEmpty()) {
            if (genre.isEmpty()) {
                genre = Gson().fromJson(genreStr, object : TypeToken<ArrayList<String>>() {}.type)
            }
        }
        // Joins with ", " and no trailing separator: A and B give "A, B".
        for (i in genre.indices) {
            theLoai += "${genre[i]}${if (i == genre.size - 1) "" else ", "}"
        }
        result += if (genre.isEmpty()) {
            ""
        } else {
            "Thể loại: $theLoai<br>"
        }
        result += if (information.isEmpty()) {
            ""
        } else {
            // Appended last, with no <br> after it.
            information
        }
        return result
    }

    /**
     * An index outside arrChapter, such as position 3 with three chapters, or any negative value,
     * is caught, logged and turned into null.
     */
    val audio: Chap? get() {
        return try {
            arrChapter[position]
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
