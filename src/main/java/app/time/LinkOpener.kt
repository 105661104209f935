package app.time

import android.content.Intent
import android.net.Uri
import app.util.logException
import net.valrotra.core.view.base.BaseActivity

/** Opens a link outside the app: the store page of an update, a web page. */
object LinkOpener {
    fun open(activity: BaseActivity, url: String) = openLink(activity, url)

    fun openLink(activity: BaseActivity, url: String) {
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: Exception) {
            logException(e)
        }
    }
}
