/*
 * A reader settings dialog that binds four spinners and two checkboxes to one Settings object.
 * initView reads each control's starting value from settings. It then installs a listener that
 * writes the user's choice back and calls onChange, so nothing waits for a confirm button. The
 * Spinner.options helper fills the adapter and selects the current index, falling back to 0 when
 * the value is not in the list. It passes that same index to the file-level onItemSelected, which
 * ignores the spinner's own first report of it. So opening the dialog never writes to settings or
 * fires onChange.
 */
package net.valrotra.story.view.read

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.Spinner
import app.util.hide
import net.valrotra.core.view.base.BaseActivity
import net.valrotra.core.view.base.BaseDialog
import net.valrotra.story.R
import net.valrotra.story.model.Settings

/**
 * The reader's settings: text size, font ([Settings.fontFamily] 0–4), text and background colours,
 * pages and full screen. Each change is made on [settings] at once and reported to [onChange].
 */
class ReadSettingsDialog(
    activity: BaseActivity,
    private val settings: Settings,
    private val onChange: () -> Unit
) : BaseDialog(activity) {

    /**
     * Holds the fifteen even sizes 12..40. A stored fontSize such as 13 has indexOf -1, so 12 is
     * shown but not written until the user picks a size.
     */
    private val sizes = (12..40 step 2).toList()
    /**
     * The chosen position is stored as fontFamily, so the order of this list fixes what each
     * stored number means.
     */
    private val fonts = listOf("Sans Serif", "Serif", "Monospace", "Mặc định", "Nunito")
    /**
     * Only the hex string is stored, and it is matched back by exact, case-sensitive string
     * equality; a stored value not in the list shows the first entry.
     */
    private val colors = listOf("Đen" to "#313131", "Nâu" to "#5B4636", "Trắng" to "#E6E6E6")
    private val backgrounds = listOf("Trắng" to "#ffffff", "Vàng nhạt" to "#F5ECD7", "Đen" to "#1E1E1E")

    /**
     * Lazy, so initLayout and initView work on the same inflated view.
     */
    private val root: View by lazy { LayoutInflater.from(mActivity).inflate(R.layout.dialog_read_settings, null) }

    override fun initLayout(): View = root

    override fun initHeight() = ViewGroup.LayoutParams.WRAP_CONTENT

    override fun initView() {
        tvTitle.text = mActivity.getString(R.string.reader_settings)
        // Only the Cancel button, relabelled, stays; each change has already been applied when the
        // dialog closes.
        tvMessage.hide()
        btnOK.hide()
        btnDone.hide()
        btnCancel.text = mActivity.getString(R.string.close)
        root.findViewById<Spinner>(R.id.readFontSize).options(sizes.map { "$it" }, sizes.indexOf(settings.fontSize)) {
            settings.fontSize = sizes[it]
        }
        root.findViewById<Spinner>(R.id.readFont).options(fonts, settings.fontFamily) { settings.fontFamily = it }
        root.findViewById<Spinner>(R.id.readColor).options(colors.map { it.first }, colors.indexOfFirst { it.second == settings.color }) {
            settings.color = colors[it].second
        }
        root.findViewById<Spinner>(R.id.readBackground).options(backgrounds.map { it.first },
            backgrounds.indexOfFirst { it.second == settings.background }) { settings.background = backgrounds[it].second }
        // Stored as type_read 1 when checked and 0 when not, while the starting state comes from
        // isReadHorizontal.
        root.findViewById<CheckBox>(R.id.readHorizontal).option(settings.isReadHorizontal) { settings.type_read = if (it) 1 else 0 }
        root.findViewById<CheckBox>(R.id.readFullScreen).option(settings.fullScreen) { settings.fullScreen = it }
    }

    private fun CheckBox.option(checked: Boolean, set: (Boolean) -> Unit) {
        // Set before the listener is attached, so the starting state does not call set or
        // onChange.
        isChecked = checked
        setOnCheckedChangeListener { _, now -> set(now); onChange() }
    }

    /** [names] with [current] selected (the first when it is none of them); choosing another one sets it. */
    private fun Spinner.options(names: List<String>, current: Int, set: (Int) -> Unit) {
        adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, names)
        // maxOf turns a missing value (-1) into 0 here and in the next call, so both agree on the
        // starting position.
        setSelection(maxOf(current, 0))
        onItemSelected(maxOf(current, 0)) { set(it); onChange() }
    }
}

/** Calls [choose] when an item other than the one at [current] is selected; a spinner reports its first selection too. */
internal fun Spinner.onItemSelected(current: Int, choose: (Int) -> Unit) {
    // The baseline moves with each accepted choice, so selecting the item already chosen calls
    // choose only once.
    var chosen = current
    onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            if (position != chosen) {
                chosen = position
                choose(position)
            }
        }

        // Clearing the selection changes nothing.
        override fun onNothingSelected(parent: AdapterView<*>?) {}
    }
}
