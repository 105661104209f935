package app.config

import app.res.AppBase
import net.valrotra.story.view.main.MainActivity

/**
 * The Application base of the app's flavour: it names the main screen that the splash opens, and
 * holds the flavour's flags, which the flavour sets before the base starts.
 */
abstract class AppConfig : AppBase() {

    override fun onCreate() {
        mainClazz = MainActivity::class.java
        super.onCreate()
    }

    companion object {
        var adFree = false
        var vipEnabled = false
    }
}
