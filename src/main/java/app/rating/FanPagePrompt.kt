/*
 * Shows a confirmation dialog that, on OK, tries to open two support links from the loaded config:
 * first the fan page, then the web address. Either button closes the dialog, and a new dialog is
 * built on every call.
 */
package app.rating

import app.config.ConfigStore
import net.valrotra.story.R
import app.time.LinkOpener
import net.valrotra.core.view.base.BaseActivity
import net.valrotra.core.view.base.BaseDialog

object FanPagePrompt {
    /**
     * Cái dialog OK Cancel thông báo fanpage
     */
    fun showFanPageDialog(activity: BaseActivity) {
        FanPageDialog(activity).show()
    }

    private class FanPageDialog(private val activity: BaseActivity) : BaseDialog(activity) {
        override fun initView() {
            tvTitle.text = activity.getString(R.string.app_name)
            tvMessage.text =
                "Ứng dụng sẽ chuyển đến FanPage Facebook để bạn phản hồi, bạn có muốn chuyển đến Facebook không?"
            btnOK.text = "Có"
            // Each open has its own try block. A missing fan page value makes the !! throw, and
            // that error or a failed open is only printed, so the web link is still tried and the
            // dialog still dismisses.
            btnOK.setOnClickListener {
                // 2 phát
                try {
                    LinkOpener.open(activity, ConfigStore.config?.support?.fanPage!!)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                try {
                    LinkOpener.open(activity, ConfigStore.config?.support?.web!!)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                dismiss()
            }
            btnCancel.text = "Đóng"
            btnCancel.setOnClickListener {
                dismiss()
            }
        }
    }
}
