package app.time

import android.content.Context
import android.content.Intent
import android.net.Uri
import app.util.logException
import net.valrotra.core.view.base.BaseActivity

/** Opens a link outside the app: the store page of an update, a web page. */
object LinkOpener {
    fun openLink(activity: BaseActivity, url: String) = open(activity, url)

    /** From any context: the application's needs a new task, an activity's takes it too. */
    fun open(context: Context, url: String) {
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: Exception) {
            logException(e)
        }
    }
}
