/*
 * Shows a three-button dialog offering three actions: share a store link to the app, open the
 * app's store page through RateAppDialog.openStore, or finish the calling activity. Each button
 * also dismisses the dialog.
 */
package app.rating

import net.valrotra.story.R
import app.time.ShareHelper
import app.util.show
import net.valrotra.core.view.base.BaseActivity
import net.valrotra.core.view.base.BaseDialog

object ShareAppPrompt {
    fun showShareDialog(activity: BaseActivity) {
        ShareAppDialog(activity).show()
    }

    private class ShareAppDialog(private val activity: BaseActivity) : BaseDialog(activity) {
        override fun initView() {
            tvTitle.text = activity.getString(R.string.app_name)
            tvMessage.text =
                "Bạn thấy ứng dụng hay và hữu ích hãy giúp ad đánh giá 5★ và chia sẻ đến người thân và bạn bè nhé ❤️"
            // All three buttons get the same 13sp text size, and btnDone is made visible here
            // because this dialog uses it as a third action.
            btnDone.textSize = 13f
            btnCancel.textSize = 13f
            btnOK.textSize = 13f
            btnDone.show()
            btnDone.text = "CHIA SẺ"
            btnDone.setOnClickListener {
                val url =
                    "https://play.google.com/store/apps/details?id=${activity.packageName}"
                val title = activity.getString(R.string.app_name)
                // The shared text embeds the app name and the same store URL that openStore builds
                // from the package name.
                val content =
                    "Ứng dụng \"${activity.getString(R.string.app_name)}\" hay lắm, nhanh tay tải về đi $url"
                ShareHelper.share(activity, content, title)
                dismiss()
            }
            btnCancel.text = "ĐÁNH GIÁ 5★"
            btnCancel.setOnClickListener {
                RateAppDialog.openStore(activity)
                dismiss()
            }
            btnOK.text = "THOÁT"
            btnOK.setOnClickListener {
                activity.finish()
                dismiss()
            }
        }
    }
}
