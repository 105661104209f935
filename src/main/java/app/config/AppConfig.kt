package app.config

import app.dialog.SettingsDialog
import app.res.AppBase
import net.valrotra.story.view.main.MainActivity

/**
 * The Application base of the app's flavour: it names the main screen that the splash opens, and
 * holds the flavour's flags, which the flavour sets before the base starts. A flag that the flavour
 * leaves alone keeps the value that keeps every screen reachable (see README).
 */
abstract class AppConfig : AppBase() {

    override fun onCreate() {
        mainClazz = MainActivity::class.java
        super.onCreate()
    }

    /** How the lists and the story screens behave. */
    object State {
        fun isAudio() = false
        fun isDarkMode() = SettingsDialog.isDarkTheme()
        fun isLightMode() = !isDarkMode()
        fun useComment() = true
        fun useStepAnimator() = true
        var isPreloaded = false
    }

    companion object {
        var adFree = false
        var vipEnabled = false
        var hideChapter = false
        var isThisAppFull = true
        var isPodcast = false
        var isAudioBook = false
        var isReaderMode = false
        val state = State

        /** Variant A opens a story in the player, variant B in its details (a reading app). */
        fun isVariantA() = false
        fun isVariantB() = true

        /** A home banner quote opens its story in the player. */
        fun openInPlayer() = true
        fun openInDetails() = false
    }
}
