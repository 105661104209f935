package app.font

import android.graphics.Typeface
import app.util.getAppContext

/**
 * The app's typeface: setDefaultFont loads assets/fonts/NAME.ttf, and each weight is made from it.
 * Before that, or when the file is missing, the system font stands in.
 */
class FontManager {
    companion object {
        private var base: Typeface = Typeface.DEFAULT

        fun setDefaultFont(name: String) {
            base = try {
                Typeface.createFromAsset(getAppContext().assets, "fonts/$name.ttf")
            } catch (e: Exception) {
                Typeface.DEFAULT
            }
        }

        val regularFont: Typeface get() = base
        val fontLight: Typeface get() = Typeface.create(base, 300, false)
        val fontMedium: Typeface get() = Typeface.create(base, 500, false)
        val fontSemiBold: Typeface get() = Typeface.create(base, 600, false)
        val fontBold: Typeface get() = Typeface.create(base, 700, false)
        val boldFont: Typeface get() = fontBold

        fun getFont(): Typeface = regularFont
        fun getTypeface(): Typeface = fontSemiBold
        fun tabTypeface(): Typeface = fontSemiBold
    }
}
