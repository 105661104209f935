/*
 * Shows a subscription dialog that restores purchases, waits two seconds, loads product details,
 * and then either offers three plans to buy or shows the active subscription. initView hides the
 * base dialog's title and buttons and calls initData. The load callback routes to onSuccessBilling
 * or onErrorBilling. onSuccessBilling branches on BillingDatabase.isVip(): a non-VIP user gets
 * plan buttons that start a purchase, and a successful purchase reruns onSuccessBilling so the
 * dialog can switch to the info panel.
 */
package net.valrotra.core.inappbilling

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import java.util.Calendar
import net.valrotra.core.databinding.DialogBillingBinding
import net.valrotra.core.extension.AppUtils
import net.valrotra.core.extension.DateUtils
import net.valrotra.core.extension.ErrorReporter
import net.valrotra.core.extension.HandlerUtils
import net.valrotra.core.extension.ViewUtils
import net.valrotra.core.utils.BrowserUtils
import net.valrotra.core.view.BrowserActivity
import net.valrotra.core.view.base.BaseActivity
import net.valrotra.core.view.base.BaseDialog

/**
 * SetTextI18n is suppressed because labels are built in code, choosing Vietnamese or English text
 * at runtime.
 */
@SuppressLint("SetTextI18n")
class BillingDialog(mActivity: BaseActivity) : BaseDialog(mActivity) {
    /**
     * Set only in initLayout; the lazy view fields below read it on first access, so touching any
     * of them earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: DialogBillingBinding

    /**
     * Each lazy caches its view from the binding the first time it is read.
     */
    private val tvVipTitle by lazy { binding.tvVipTitle }
    private val tvVipDesc by lazy { binding.tvVipDesc }
    private val tvVipQuestion by lazy { binding.tvVipQuestion }
    private val vSub by lazy { binding.vSub }
    private val vInfo by lazy { binding.vInfo }
    private val progress by lazy { binding.progress }
    private val tvMessageError by lazy { binding.tvMessageError }
    private val btnCancelSubs by lazy { binding.btnCancelSubs }
    private val vVip by lazy { binding.vVip }

    override fun initLayout(): View {
        binding = DialogBillingBinding.inflate(LayoutInflater.from(mActivity))
        return binding.root
    }

    override fun initView() {
        ViewUtils.gone(tvTitle)
        ViewUtils.gone(vButton)
        binding.btnClose.setOnClickListener { dismiss() }
        initData()
    }

    override fun initWidth(): Int {
        // Fixed dialog width of 360 dp, converted to pixels.
        return ViewUtils.dpToPx(360)
    }

    /**
     * Resets to the loading state: spinner shown, vVip invisible rather than gone so it keeps its
     * space, and the cancel button removed.
     */
    fun initData() {
        ViewUtils.visible(progress)
        ViewUtils.invisible(vVip)
        ViewUtils.gone(btnCancelSubs)
        Billing.restore()

        // Details load 2000 ms after restore() is called; both callback methods forward to this
        // dialog's handlers.
        HandlerUtils.postDelayed(2000) {
            Billing.loadDetails(object : IOnBillingLoadDetails {
                override fun onSuccess() {
                    this@BillingDialog.onSuccessBilling()
                }

                override fun onError(error: String?) {
                    this@BillingDialog.onErrorBilling(error)
                }
            })
        }
    }

    /**
     * The whole body sits in one try, so any exception is logged instead of thrown and the views
     * filled before it stay as they are.
     */
    fun onSuccessBilling() {
        try {
            ViewUtils.visible(vVip)
            ViewUtils.gone(progress)
            ViewUtils.gone(btnCancelSubs)
            binding.tvTermsOfUse.setOnClickListener {
                BrowserActivity.start(mActivity, "Terms of Use", "https://legal.example/terms/", false)
            }
            binding.tvPrivacyPolicy.setOnClickListener {
                BrowserActivity.start(mActivity, "Privacy Policy", "https://legal.example/privacy/", false)
            }
            tvVipTitle.text = BillingSubs.SUB_TITLE
            tvVipDesc.text = BillingSubs.SUB_DESCRIPTION
            tvVipQuestion.text = BillingSubs.SUB_QUESTION
            // Each plan row reads as the title and price joined by " : ".
            binding.tvSub1.text = "${BillingSubs.SUB_1_TITLE} : ${BillingSubs.SUB_1_PRICE}"
            binding.tvSub3.text = "${BillingSubs.SUB_3_TITLE} : ${BillingSubs.SUB_3_PRICE}"
            binding.tvSub6.text = "${BillingSubs.SUB_6_TITLE} : ${BillingSubs.SUB_6_PRICE}"
            binding.tvSub3Promotion.text = BillingSubs.SUB_3_PROMOTION
            binding.tvSub6Promotion.text = BillingSubs.SUB_6_PROMOTION

            // A non-VIP user sees the plan picker and no subscription info.
            if (BillingDatabase.isVip().not()) {
                ViewUtils.visible(vSub)
                ViewUtils.gone(vInfo)

                // One listener object is shared by all three plan buttons.
                val onBillingSubs = object : IOnBillingSubs {
                    override fun onSuccess() {
                        // After a purchase reports success, waits 2000 ms, re-enables the picker
                        // and reruns this method. If the database now reports VIP, the info branch
                        // runs and the toast confirms.
                        HandlerUtils.postDelayed(2000) {
                            vSub.isEnabled = true
                            this@BillingDialog.onSuccessBilling()

                            if (BillingDatabase.isVip()) {
                                AppUtils.showToast(if (AppUtils.isVietnamese()) "Đăng ký thành công" else "Subscription Success")
                            }
                        }
                    }
                }
                binding.tvSub1.setOnClickListener {
                    // The picker is disabled and the spinner shown while the purchase flow runs.
                    vSub.isEnabled = false
                    ViewUtils.visible(progress)
                    Billing.subs(mActivity, BillingSubs.SUB_1, onBillingSubs)
                }
                binding.tvSub3.setOnClickListener {
                    vSub.isEnabled = false
                    ViewUtils.visible(progress)
                    Billing.subs(mActivity, BillingSubs.SUB_3, onBillingSubs)
                }
                binding.tvSub6.setOnClickListener {
                    vSub.isEnabled = false
                    ViewUtils.visible(progress)
                    Billing.subs(mActivity, BillingSubs.SUB_6, onBillingSubs)
                }
                // Returning here skips the info panel for non-VIP users.
                return
            }

            ViewUtils.gone(vSub)
            ViewUtils.visible(vInfo)
            // With no stored transaction, the info panel is visible but its fields stay unset.
            val transaction = BillingDatabase.transactionData ?: return
            binding.tvOrderIdTitle.text = if (AppUtils.isVietnamese()) "Mã đơn:" else "Order ID:"
            binding.tvOrderId.text = transaction.orderId.toString()
            binding.tvSubIdTitle.text = if (AppUtils.isVietnamese()) "Gói vip:" else "Subs:"
            binding.tvStatusTitle.text = if (AppUtils.isVietnamese()) "Trạng thái:" else "Status:"
            binding.tvStatus.text = transaction.purchaseState.toString()
            binding.tvAutoRenewTitle.text = if (AppUtils.isVietnamese()) "Tự động gia hạn:" else "Auto renew:"
            binding.tvAutoRenew.text = if (transaction.autoRenewing) {
                if (AppUtils.isVietnamese()) "Có" else "Yes"
            } else {
                if (AppUtils.isVietnamese()) "Không" else "No"
            }
            tvVipQuestion.visibility = if (transaction.autoRenewing) View.VISIBLE else View.GONE

            // purchaseTime must be set. A null throws here, the outer catch logs it, and the
            // remaining fields are left unset.
            val timeDate = transaction.purchaseTime!!.time
            // Vietnamese uses a day-first date; every other language uses month-first.
            val timeTransaction = DateUtils.format(timeDate, if (AppUtils.isVietnamese()) "dd/MM/yyyy HH:mm" else "MM/dd/yyyy HH:mm")
            binding.tvDateSub.text = timeTransaction

            binding.tvDateSubTitle.text = if (AppUtils.isVietnamese()) "Ngày đăng ký:" else "Date subs:"
            binding.tvDateVipTitle.text = if (AppUtils.isVietnamese()) "Ngày còn lại:" else "Days left:"

            // End of the subscription: purchase time plus the plan's length in months
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = timeDate

            // The product id picks the title colour, the price text and the plan length in months.
            // An id matching none of the three leaves the calendar at the purchase time, so days
            // left are counted to the purchase date. Example: a SUB_3 purchase on 15 January ends
            // on 15 April. Calendar clamps month ends, so 31 January plus one month gives the last
            // day of February.
            if (transaction.productId == BillingSubs.SUB_1) {
                val colorVip = Color.parseColor("#4caf50")
                tvVipTitle.text = BillingSubs.SUB_1_TITLE
                tvVipTitle.setTextColor(colorVip)
                binding.tvSubId.text = BillingSubs.SUB_1_PRICE
                calendar.add(Calendar.MONTH, 1)
            }
            if (transaction.productId == BillingSubs.SUB_3) {
                tvVipTitle.text = BillingSubs.SUB_3_TITLE
                tvVipTitle.setTextColor(Color.parseColor("#FFA000"))
                binding.tvSubId.text = BillingSubs.SUB_3_PRICE
                calendar.add(Calendar.MONTH, 3)
            }
            if (transaction.productId == BillingSubs.SUB_6) {
                val colorVip = Color.parseColor("#F44336")
                tvVipTitle.text = BillingSubs.SUB_6_TITLE
                tvVipTitle.setTextColor(colorVip)
                binding.tvSubId.text = BillingSubs.SUB_6_PRICE
                calendar.add(Calendar.MONTH, 6)
            }
            val timeEnd = calendar.timeInMillis
            // Counts the days from now to the computed end date.
            val daysLeft = DateUtils.daysBetween(DateUtils.now(), timeEnd)
            binding.tvDateVip.text = daysLeft
            // The label follows the current renewal state, but both cases open the same store
            // subscriptions page.
            btnCancelSubs.text = if (transaction.autoRenewing) {
                if (AppUtils.isVietnamese()) "Hủy tự động gia hạn" else "Disable Auto Renew"
            } else {
                if (AppUtils.isVietnamese()) "Kích hoạt tự động gia hạn" else "Active Auto Renew"
            }
            ViewUtils.visible(btnCancelSubs)
            btnCancelSubs.setOnClickListener {
                try {
                    // The dialog is dismissed before the store page opens.
                    dismiss()
                    BrowserUtils.openUrl(context, "https://play.google.com/store/account/subscriptions")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            ErrorReporter.logException(e)
        }
    }

    /**
     * Logs the error, hides the spinner and shows the message, while vVip stays invisible. A null
     * error is shown as the text "null", because toString on a null value returns "null".
     */
    fun onErrorBilling(error: String?) {
        try {
            ErrorReporter.logMessage(error.toString())
            ViewUtils.gone(progress)
            tvMessageError.text = error.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
