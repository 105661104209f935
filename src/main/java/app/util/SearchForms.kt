package app.util

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.bumptech.glide.request.Request

/**
 * Stops the image downloads that the activity's views still have running (Glide ties each one to
 * the activity, not to the list that shows it), so the covers of a result that is being replaced
 * stop loading before the next query. Images already shown stay.
 */
fun cancelDownloads(activity: Activity) {
    val requests = Glide.with(activity)
    fun cancelIn(view: View) {
        val request = view.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag) as? Request
        if (request != null && request.isRunning) requests.clear(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) cancelIn(view.getChildAt(i))
    }
    cancelIn(activity.window.decorView)
}
