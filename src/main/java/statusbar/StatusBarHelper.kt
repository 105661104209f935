package statusbar

import android.graphics.Color
import android.view.View
import net.valrotra.core.view.base.BaseActivity

/**
 * Lets a screen draw under a transparent status bar; the screen's toolbar then grows by the bar's
 * height (BaseActivity.initStatus). A view given here is padded down by that height instead.
 */
object StatusBarHelper {
    fun setup(activity: BaseActivity, view: View?) {
        val window = activity.window
        window.statusBarColor = Color.TRANSPARENT
        @Suppress("DEPRECATION")
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        view?.let { it.setPadding(it.paddingLeft, it.paddingTop + app.util.getStatusBarHeight(activity), it.paddingRight, it.paddingBottom) }
    }
}
