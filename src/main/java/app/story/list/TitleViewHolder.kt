/*
 * Shows one story title in a list row and opens that story when either the label or the value text
 * is tapped. bindStory stores the story in obj, writes its title, applies the shared primary color
 * when dark theme is on, and sets the accessibility description. The click listeners set up in
 * init read obj only when tapped, so they always act on the story bound last.
 */
package app.story.list

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.binding2.LabelRowBinding
import app.util.getColorResourceValue
import app.util.isAccessibilityOn
import app.util.logException
import net.valrotra.core.view.base.BaseActivity
import net.valrotra.story.R
import net.valrotra.story.model.TitleStory
import net.valrotra.story.view.story.StoryActivity
import app.dialog.SettingsDialog

/**
 * Holder ghi story name
 */
class TitleViewHolder(mActivity: BaseActivity, itemView: View) : RecyclerView.ViewHolder(itemView) {

    private var binding: LabelRowBinding = LabelRowBinding.bind(itemView)

    /**
     * Set only by bindStory; a tap before the first bind would throw because the property is still
     * uninitialized.
     */
    lateinit var obj: TitleStory

    /**
     * Bind story to view
     */
    fun bindStory(obj: TitleStory) {
        this.obj = obj
        binding.valueText.text = obj.title

        if (SettingsDialog.darkTheme.isEnabled()) {
            binding.valueText.setTextColor(textColor)
            binding.labelText.setTextColor(textColor)
        }
        updateContentDescription()
    }

    private fun updateContentDescription() {
        // Failures while setting the description are logged and swallowed so binding the row still
        // completes.
        try {
            if (isAccessibilityOn()) {
                binding.valueText.contentDescription = obj.title
            }
        } catch (e: Exception) {
            logException(e)
        }
    }

    init {
        binding.labelText.setOnClickListener { view -> openStoryFromTitle(mActivity, this, view) }
        binding.valueText.setOnClickListener { view -> openStoryFromButton(mActivity, this, view) }
    }

    companion object {

        /**
         * Resolved on first use and then shared by every holder.
         */
        private val textColor: Int by lazy {
            getColorResourceValue(R.color.primary)
        }

        private fun openStoryFromTitle(activity: BaseActivity, holder: TitleViewHolder, view: View) {
            StoryActivity.openTitle(activity, holder.obj)
        }

        private fun openStoryFromButton(activity: BaseActivity, holder: TitleViewHolder, view: View) {
            StoryActivity.openTitle(activity, holder.obj)
        }
    }
}
