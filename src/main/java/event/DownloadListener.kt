package event

/** Reports the download of a whole story: progress as chapters loaded / total, then one result. */
interface DownloadListener {
    fun onResult(success: Boolean, message: String?)
    fun onProgress(current: Int, total: Int)
}
