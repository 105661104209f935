package app.dialog

import android.content.res.Resources
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import net.valrotra.story.R
import app.util.getAppContext
import app.util.hide
import net.valrotra.core.config.SettingsBase
import net.valrotra.core.view.base.BaseActivity
import net.valrotra.core.view.base.BaseDialog
import net.valrotra.core.widget.text.MyTextView

/** Posted when a setting that the screens show changes; each BaseActivity recreates itself on it. */
class SettingsChangedEvent

/**
 * The settings dialog. Its delete-data button is wired by the screen that opens it. The theme that
 * the app sets at start is kept here and read by every activity and dialog.
 */
class SettingsDialog(activity: BaseActivity) : BaseDialog(activity) {

    class Binding(val root: View) {
        val btnDeleteData: MyTextView = root.findViewById(R.id.btnDeleteData)

        companion object {
            fun inflate(inflater: LayoutInflater) = Binding(inflater.inflate(R.layout.dialog_settings, null))
        }
    }

    val binding: Binding by lazy { Binding.inflate(LayoutInflater.from(mActivity)) }

    override fun initLayout(): View = binding.root

    override fun initHeight() = ViewGroup.LayoutParams.WRAP_CONTENT

    override fun initView() {
        tvTitle.text = mActivity.getString(R.string.settings)
        tvMessage.hide()
        btnOK.hide()
        btnDone.hide()
        btnCancel.text = mActivity.getString(R.string.close)
    }

    class ThemeFlag {
        fun isEnabled() = isDarkTheme()
    }

    companion object {
        private val settings = SettingsBase()
        val darkTheme = ThemeFlag()

        fun setTheme(theme: Int) {
            settings.theme = theme
        }

        fun getThemeRes(): Int = if (settings.theme != 0) settings.theme else R.style.AppTheme

        /** A theme is dark when it does not say it is light (appcompat's isLightTheme). */
        fun isDarkTheme(): Boolean {
            val theme: Resources.Theme = getAppContext().resources.newTheme()
            theme.applyStyle(getThemeRes(), true)
            val value = TypedValue()
            return !(theme.resolveAttribute(androidx.appcompat.R.attr.isLightTheme, value, true) && value.data != 0)
        }

        fun isButtonTintEnabled() = true
    }
}
