/*
 * Base dialog that shows the loading layout in place of the default body and hides the title and
 * button row. It cannot be cancelled, and binding is public so subclasses can reach the views.
 */
package app.rating

import android.view.LayoutInflater
import android.view.View
import app.binding.LoadingBinding
import app.util.hide
import net.valrotra.core.view.base.BaseActivity
import net.valrotra.core.view.base.BaseDialog

open class BindingDialog(activity: BaseActivity) : BaseDialog(activity) {
    lateinit var binding: LoadingBinding

    override fun initLayout(): View {
        binding = LoadingBinding.inflate(LayoutInflater.from(mActivity))
        return binding.root
    }

    override fun initView() {
        setCancelable(false)
        bgTitle.hide()
        tvTitle.hide()
        vButton.hide()
    }
}
