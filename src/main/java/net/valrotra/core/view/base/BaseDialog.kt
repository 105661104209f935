/*
 * Base dialog whose onCreate inflates a shared frame with a title, message, content slot and
 * Cancel, OK and Done buttons, and exposes these parts as fields. It optionally tints the buttons,
 * puts the subclass's initLayout view into the content slot, then calls initView before setting
 * the window content. Subclasses size the root through initWidth and initHeight.
 */
package net.valrotra.core.view.base

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import databinding.DialogBaseBinding
import net.valrotra.core.widget.text.MyTextView
import net.valrotra.story.R
import app.dialog.SettingsDialog
import app.util.getColorResourceValue
import app.util.logException
import app.util.setTextColorValue

abstract class BaseDialog : Dialog {
    var mActivity: BaseActivity
    var theme: Int = 0
    lateinit var bindingBase: DialogBaseBinding
    lateinit var viewRoot: View
    lateinit var bgTitle: ImageView
    lateinit var tvTitle: MyTextView
    lateinit var vContent: FrameLayout
    lateinit var tvMessage: MyTextView
    lateinit var vButton: View
    lateinit var btnCancel: MyTextView
    lateinit var btnOK: MyTextView
    lateinit var btnDone: MyTextView

    constructor(context: BaseActivity) : super(context) {
        this.mActivity = context
    }

    /**
     * The theme is not passed to Dialog; onCreate uses it only to wrap the activity when inflating
     * the base layout, and 0 means inflating with the activity's own theme.
     */
    constructor(context: BaseActivity, theme: Int) : super(context) {
        mActivity = context
        this.theme = theme
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bindingBase = if (theme != 0)
            DialogBaseBinding.inflate(LayoutInflater.from(ContextThemeWrapper(mActivity, theme)))
        else
            DialogBaseBinding.inflate(LayoutInflater.from(mActivity))
        viewRoot = bindingBase.root
        bgTitle = bindingBase.bgTitle
        tvTitle = bindingBase.tvTitle
        vContent = bindingBase.vContent
        tvMessage = bindingBase.tvMessage
        vButton = bindingBase.vButton
        btnCancel = bindingBase.btnCancel
        btnOK = bindingBase.btnOK
        btnDone = bindingBase.btnDone
        // When the setting is on, all three buttons share one color; otherwise they keep the
        // layout's colors.
        if (SettingsDialog.isButtonTintEnabled()) {
            val c = getColorResourceValue(R.color.dialogButton)
            btnDone.setTextColorValue(c)
            btnOK.setTextColorValue(c)
            btnCancel.setTextColorValue(c)
        }
        // Only Cancel has a click handler here; OK and Done do nothing until a subclass sets a
        // listener.
        btnCancel.setOnClickListener { dismissOnClick() }
        // A non-null layout replaces whatever vContent held. Its layoutParams are set after
        // addView because addView supplies them; the width then fills the slot and the height
        // wraps the content.
        initLayout()?.run {
            vContent.removeAllViews()
            vContent.addView(this)
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            requestLayout()
        }
        setCancelable(true)

        // Runs after every field is bound and the content is in place, so subclasses can use any
        // field here.
        initView()
        // Must come before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(
            bindingBase.root,
            ViewGroup.LayoutParams(initWidth(), initHeight())
        )
        // A transparent window background means only the inflated layout's own background shows.
        this.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        this.window!!.setGravity(Gravity.CENTER)
    }

    fun runOnUiThread(run: Runnable) {
        mActivity.runOnUiThread(run)
    }

    abstract fun initView()

    private fun dismissOnClick() {
        dismiss()
    }

    /**
     * Back is swallowed, so despite setCancelable(true) the back key does not close the dialog;
     * Cancel still does.
     */
    override fun onBackPressed() {
        // do nothing
    }

    open fun initWidth() = ViewGroup.LayoutParams.MATCH_PARENT
    open fun initHeight() = ViewGroup.LayoutParams.MATCH_PARENT
    open fun initLayout(): View? = null

    /**
     * Skips showing while the activity is finishing; a dialog already on screen is dismissed and
     * shown again, and failures are logged instead of thrown.
     */
    override fun show() {
        try {
            if (!mActivity.isFinishing) {
                if (isShowing) dismiss()
                super.show()
            }
        } catch (exp: Exception) {
            logException(exp)
        }
    }
}
