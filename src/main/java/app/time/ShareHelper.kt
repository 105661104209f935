package app.time

import android.app.Activity
import android.content.Intent

/** Shares a text through the apps that the user picks. */
object ShareHelper {
    fun share(activity: Activity, content: String, title: String) {
        val intent = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, title)
            .putExtra(Intent.EXTRA_TEXT, content)
        activity.startActivity(Intent.createChooser(intent, title))
    }
}
