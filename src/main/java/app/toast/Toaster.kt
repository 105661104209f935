/*
 * The toast settings live in the object's public vars. Config copies them when it is created, its
 * setters change only that copy, and apply() writes every field back at once. So
 * Config.getInstance().setTextSize(18).apply() changes textSize alone and keeps the other values
 * as they were. Nothing changes until apply() is called.
 */
package app.toast

import android.graphics.Typeface

/** How the app's toasts look: set once at start through Config, read by Toasts. */
object Toaster {
    var tintIcon = true
    var typeface: Typeface? = null
    var textSize = 15
    /**
     * The value -1 means no gravity is set, so Toasts leaves the toast at its default position and
     * ignores both offsets.
     */
    var gravity = -1
    var xOffset = 0
    var yOffset = 0
    var allowQueue = true

    class Config private constructor() {
        private var tintIcon = Toaster.tintIcon
        private var typeface = Toaster.typeface
        private var textSize = Toaster.textSize
        private var gravity = Toaster.gravity
        private var xOffset = Toaster.xOffset
        private var yOffset = Toaster.yOffset
        private var allowQueue = Toaster.allowQueue

        fun tintIcon(value: Boolean) = apply { tintIcon = value }
        fun setToastTypeface(value: Typeface) = apply { typeface = value }
        fun setTextSize(value: Int) = apply { textSize = value }
        fun setGravity(value: Int, x: Int, y: Int) = apply { gravity = value; xOffset = x; yOffset = y }
        fun allowQueue(value: Boolean) = apply { allowQueue = value }

        fun apply() {
            Toaster.tintIcon = tintIcon
            Toaster.typeface = typeface
            Toaster.textSize = textSize
            Toaster.gravity = gravity
            Toaster.xOffset = xOffset
            Toaster.yOffset = yOffset
            Toaster.allowQueue = allowQueue
        }

        companion object {
            @JvmStatic
            fun getInstance() = Config()
        }
    }
}
