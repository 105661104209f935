/*
 * Shows a dialog with three tabs, for products, history and my history, in a StatsPanelBinding
 * layout. initView calls Billing.restore, hides the base dialog's title and button, wires the
 * close icon and the tab buttons, and opens tab 1. onClickTabs switches which container and
 * indicator are shown, recolours divider4 for the tab, and calls that tab's init method. Each init
 * method builds its view on the first visit only and adds it to the tab's container. The two
 * history views reload their data on every visit, while the product view loads its data only once.
 */
package net.valrotra.core.inappbilling

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import app.binding.StatsPanelBinding
import net.valrotra.story.R
import app.util.getColorResource
import app.util.hide
import app.util.hideKeyboard
import app.util.makeInvisible
import app.util.dpIntToPx
import app.util.show
import net.valrotra.core.inappbilling.donate.HistoryView
import net.valrotra.core.inappbilling.donate.MyHistoryView
import net.valrotra.core.inappbilling.donate.ProductView
import net.valrotra.core.view.base.BaseActivity
import net.valrotra.core.view.base.BaseDialog

// The names that this dialog gives the parts of its layout.
private val StatsPanelBinding.vTab1 get() = section1
private val StatsPanelBinding.vTab2 get() = section2
private val StatsPanelBinding.vTab3 get() = section3
private val StatsPanelBinding.indicatorTab1 get() = divider1
private val StatsPanelBinding.indicatorTab2 get() = divider2
private val StatsPanelBinding.indicatorTab3 get() = divider3

@SuppressLint("SetTextI18n")
open class BillingDonateDialog(mActivity: BaseActivity): BaseDialog(mActivity) {
    /**
     * Set in initLayout. Reading it before then throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: StatsPanelBinding

    /**
     * Each stays null until its tab is first opened, then is reused for the life of the dialog.
     */
    private var mHistoryView: HistoryView? = null
    private var mMyHistoryView: MyHistoryView? = null
    private var mProductView: ProductView? = null

    override fun initLayout(): View {
        this.binding = StatsPanelBinding.inflate(LayoutInflater.from(mActivity))
        return binding.getRoot()
    }

    override fun initWidth(): Int {
        // The width is a fixed 360 dp converted to pixels, and the height wraps the content.
        return dpIntToPx(360)
    }

    override fun initHeight(): Int {
        return WindowManager.LayoutParams.WRAP_CONTENT
    }

    override fun initView() {
        // This runs before any tab view is built or shown.
        Billing.restore()

        hide(bgTitle)
        hide(tvTitle)
        hide(vButton)

        binding.icon.setOnClickListener { this.dismiss() }

        // Tab 1 is the products, tab 2 the history and tab 3 my history.
        binding.productTab.setOnClickListener { this.onClickTabs(1) }
        binding.historyTab.setOnClickListener { this.onClickTabs(2) }
        binding.myHistoryTab.setOnClickListener { this.onClickTabs(3) }

        // Opening tab 1 here means one tab is visible as soon as the dialog shows.
        this.onClickTabs(1)
    }

    private fun initTabHistory() {
        if(mHistoryView == null) {
            val view = HistoryView(mActivity)
            view.initView()
            // The history container is filled in both directions, while the product view only
            // wraps its height.
            binding.vTab2.addView(view.binding.getRoot(), ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
            mHistoryView = view
        }
        // This runs on every visit to the tab, so its data is refreshed each time it is selected.
        mHistoryView?.initData()
    }

    private fun initTabMyHistory() {
        if(mMyHistoryView == null) {
            val view = MyHistoryView(mActivity)
            view.initView()
            binding.vTab3.addView(view.binding.getRoot(), ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
            mMyHistoryView = view
        }
        mMyHistoryView?.initData()
    }

    private fun initTabProduct() {
        if(mProductView == null) {
            val view = ProductView(mActivity)
            view.initView()
            // Data is loaded once, before the view is attached. Going back to this tab does not
            // reload it.
            view.initData()
            binding.vTab1.addView(view.binding.getRoot(), ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
            mProductView = view
        }
    }

    // Shows the selected tab with its indicator and loads its content.
    private fun onClickTabs(tab: Int) {
        // The keyboard is closed first, so input left open in the previous tab does not stay on
        // screen.
        hideKeyboard(binding.root)
        // Any tab number other than 1, 2 or 3 matches no branch, so nothing changes.
        when(tab) {
            1 -> {
                show(binding.vTab1)
                makeInvisible(binding.vTab2)
                makeInvisible(binding.vTab3)
                show(binding.indicatorTab1)
                makeInvisible(binding.indicatorTab2)
                makeInvisible(binding.indicatorTab3)
                binding.divider4.setBackgroundColor(getColorResource(R.color.colorTabProduct))

                initTabProduct()
            }
            2 -> {
                makeInvisible(binding.vTab1)
                show(binding.vTab2)
                makeInvisible(binding.vTab3)
                makeInvisible(binding.indicatorTab1)
                show(binding.indicatorTab2)
                makeInvisible(binding.indicatorTab3)
                binding.divider4.setBackgroundColor(getColorResource(R.color.colorTabHistory))

                initTabHistory()
            }
            3 -> {
                makeInvisible(binding.vTab1)
                makeInvisible(binding.vTab2)
                show(binding.vTab3)
                makeInvisible(binding.indicatorTab1)
                makeInvisible(binding.indicatorTab2)
                show(binding.indicatorTab3)
                binding.divider4.setBackgroundColor(getColorResource(R.color.colorTabMyHistory))

                initTabMyHistory()
            }
        }
    }
}
