/*
 * Shows a dialog for buying and inspecting VIP subscriptions. Opening it restores purchases, loads
 * subscription details, then draws either the three purchase options or the details of the active
 * subscription. initView wires the links and calls initData. initData shows progress, calls
 * Billing.restore and, after a delay, has Billing.loadDetailsSubs report to a
 * BillingVipLoadListener, which calls back into onSuccessBilling and initDataBilling, or into
 * onErrorBilling. The three on…Billing methods switch which of progress, message and content are
 * visible, while initDataBilling fills texts from BillingSubs and BillingDatabase. All view access
 * goes through binding, so initLayout must run before any view method.
 */
package net.valrotra.core.inappbilling

import android.annotation.SuppressLint
import android.graphics.Color
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import app.binding.ProgressListBinding
import app.rating.FanPagePrompt
import net.valrotra.story.R
import app.res.LegalUrls
import app.util.conceal
import app.util.currentTimeMillis
import app.util.dpIntToPx
import app.util.formatDate
import app.util.formatElapsedTime
import app.util.getColorResource
import app.util.hide
import app.util.isVietnameseLocale
import app.util.logException
import app.util.postDelayedInt
import app.util.setHtmlText
import app.util.show
import app.util.showErrorToast
import app.util.showShortToast
import java.util.Calendar
import net.valrotra.core.inappbilling.lib.PurchaseInfo
import net.valrotra.core.view.BrowserActivity
import net.valrotra.core.view.base.BaseActivity
import net.valrotra.core.view.base.BaseDialog

// The names that this dialog gives the parts of its layout.
private val ProgressListBinding.btnClose get() = image
private val ProgressListBinding.progress get() = progressBar
private val ProgressListBinding.vVip get() = listRow
private val ProgressListBinding.vSub get() = row1
private val ProgressListBinding.vInfo get() = row2
private val ProgressListBinding.tvVipTitle get() = title
private val ProgressListBinding.tvVipDesc get() = subtitle
private val ProgressListBinding.tvSub1 get() = text1
private val ProgressListBinding.tvSub3 get() = text2
private val ProgressListBinding.tvVipBuy3promo get() = text3
private val ProgressListBinding.tvSub6 get() = text4
private val ProgressListBinding.tvVipBuy6promo get() = text5
private val ProgressListBinding.tvOrderIdTitle get() = text6
private val ProgressListBinding.tvOrderId get() = text7
private val ProgressListBinding.tvSubIdTitle get() = text8
private val ProgressListBinding.tvSubId get() = text9
private val ProgressListBinding.tvStatusTitle get() = text10
private val ProgressListBinding.tvStatus get() = text11
private val ProgressListBinding.tvAutoRenewTitle get() = text12
private val ProgressListBinding.tvAutoRenew get() = text13
private val ProgressListBinding.tvDateSubTitle get() = text14
private val ProgressListBinding.tvDateSub get() = text15
private val ProgressListBinding.tvDateVipTitle get() = text16
private val ProgressListBinding.tvDateVip get() = text17
private val ProgressListBinding.tvVipQuestion get() = text18
private val ProgressListBinding.tvRefresh get() = text19
private val ProgressListBinding.tvTermsService get() = text20
private val ProgressListBinding.tvPrivacyPolicy get() = text21
private val ProgressListBinding.tvFanpage get() = text22
private val ProgressListBinding.btnCancelSubs get() = text23
private val ProgressListBinding.tvProgressMessage get() = text24
private val ProgressListBinding.tvMessageError get() = text25

/**
 * Suppresses the lint warning about setting concatenated or literal text on TextViews, which this
 * dialog does throughout, such as price labels and locale-picked captions.
 */
@SuppressLint("SetTextI18n")
open class BillingVipDialog(mActivity: BaseActivity) : BaseDialog(mActivity) {

    /**
     * Assigned only in initLayout; reading it earlier throws UninitializedPropertyAccessException,
     * and so does first use of any lazy view field below.
     */
    private lateinit var binding: ProgressListBinding
    override fun initLayout(): View {
        binding = ProgressListBinding.inflate(LayoutInflater.from(mActivity))
        return binding.root
    }

    /**
     * Each lazy field reads binding on first use and keeps that view from then on.
     */
    private val tvVipTitle by lazy { binding.tvVipTitle }
    private val tvVipDesc by lazy { binding.tvVipDesc }
    private val tvVipQuestion by lazy { binding.tvVipQuestion }
    private val vSub by lazy { binding.vSub }
    private val vInfo by lazy { binding.vInfo }
    private val progress by lazy { binding.progress }
    private val tvProgressMessage by lazy { binding.tvProgressMessage }
    private val tvMessageError by lazy { binding.tvMessageError }
    private val btnCancelSubs by lazy { binding.btnCancelSubs }
    private val vVip by lazy { binding.vVip }

    override fun initView() {
        // Hides the base dialog's own title strip and button row, so only this layout's close
        // button and actions remain.
        hide(bgTitle)
        hide(tvTitle)
        hide(vButton)

        binding.btnClose.setOnClickListener { dismiss() }

        binding.tvTermsService.setOnClickListener {
            BrowserActivity.openBrowser(
                mActivity,
                "Terms of Use",
                LegalUrls.termsUrl(),
                false
            )
        }

        binding.tvPrivacyPolicy.setOnClickListener {
            BrowserActivity.openBrowser(
                mActivity,
                "Privacy Policy",
                LegalUrls.privacyUrl(),
                false
            )
        }

        binding.tvFanpage.setOnClickListener { FanPagePrompt.showFanPageDialog(mActivity) }

        // Restore does not report back here: the panel is redrawn after a fixed delay of 5000
        // whether or not the restore has finished, so a slow restore can still show the old state.
        binding.tvRefresh.setOnClickListener {
            onProgressBilling("Restore Purchases...")
            Billing.restore()
            postDelayedInt(5000) {
                onSuccessBilling()
                initDataBilling()
            }
        }

        // Starts loading at once, so the dialog first shows a progress indicator with no text.
        initData()
    }

    /**
     * Redraws the dialog from the current BillingSubs texts and BillingDatabase state. It runs
     * after details load, after each refresh and after each purchase flow ends, so it is called
     * repeatedly. Any exception inside is logged and leaves the views partly filled.
     */
    fun initDataBilling() {
        try {
            binding.tvVipTitle.text = BillingSubs.SUB_TITLE
            binding.tvVipDesc.text = BillingSubs.SUB_DESCRIPTION

            // The question text is HTML; LinkMovementMethod makes its links clickable, and
            // setLinkTextColor gives them the link colour.
            tvVipQuestion.setHtmlText(BillingSubs.SUB_QUESTION)
            tvVipQuestion.setLinkTextColor(R.color.link.getColorResource())
            tvVipQuestion.movementMethod = LinkMovementMethod.getInstance()

            binding.tvSub1.text = BillingSubs.SUB_1_TITLE + " : " + BillingSubs.SUB_1_PRICE
            binding.tvSub3.text = BillingSubs.SUB_3_TITLE + " : " + BillingSubs.SUB_3_PRICE
            binding.tvSub6.text = BillingSubs.SUB_6_TITLE + " : " + BillingSubs.SUB_6_PRICE

            binding.tvVipBuy3promo.text = BillingSubs.SUB_3_PROMOTION
            binding.tvVipBuy6promo.text = BillingSubs.SUB_6_PROMOTION

            // VIP state picks the panel: subscribers see details in vInfo, and everyone else sees
            // the purchase options in vSub.
            val isVip = BillingDatabase.isVip()

            if (isVip) {
                hide(vSub)
                show(vInfo)

                // With no stored transaction, the info panel is shown with its fields left as they
                // were.
                BillingDatabase.getTransactionData()?.let { transactionData ->
                    binding.tvOrderIdTitle.text =
                        if (isVietnameseLocale()) "Mã đơn:" else "Order ID:"
                    binding.tvOrderId.text = transactionData.orderId.toString()
                    binding.tvSubIdTitle.text = if (isVietnameseLocale()) "Gói vip:" else "Subs:"
                    binding.tvStatusTitle.text =
                        if (isVietnameseLocale()) "Trạng thái:" else "Status:"
                    binding.tvStatus.text = transactionData.purchaseState.toString()
                    binding.tvAutoRenewTitle.text =
                        if (isVietnameseLocale()) "Tự động gia hạn:" else "Auto renew:"
                    binding.tvAutoRenew.text =
                        if (transactionData.autoRenewing) {
                            if (isVietnameseLocale()) "Có" else "Yes"
                        } else {
                            if (isVietnameseLocale()) "Không" else "No"
                        }

                    // A null purchaseTime throws here. The outer catch logs it, and the date, plan
                    // and remaining-time fields stay unset.
                    val timeOfSubscription = transactionData.purchaseTime!!.time

                    binding.tvDateSubTitle.text =
                        if (isVietnameseLocale()) "Ngày đăng ký:" else "Date subs:"
                    // The Vietnamese locale puts the day first and other locales put the month
                    // first, so day 5 of month 3 at 14:07 shows as 05/03/yyyy 14:07 versus
                    // 03/05/yyyy 14:07.
                    binding.tvDateSub.text = formatDate(
                        timeOfSubscription,
                        if (isVietnameseLocale()) "dd/MM/yyyy HH:mm" else "MM/dd/yyyy HH:mm"
                    )
                    binding.tvDateVipTitle.text =
                        if (isVietnameseLocale()) "Ngày còn lại:" else "Days left:"

                    // The calendar starts at the purchase time and is moved forward by the plan
                    // length below to give the end of the paid period. Calendar.add clamps the
                    // day, so the 31st of January plus one month lands on the last day of
                    // February.
                    val calendar = Calendar.getInstance()
                    calendar.timeInMillis = timeOfSubscription

                    // The three checks are independent. A productId matching none of SUB_1, SUB_3
                    // or SUB_6 keeps the generic title, leaves the plan text unset and leaves the
                    // end time equal to the purchase time.
                    if (transactionData.productId == BillingSubs.SUB_1) {
                        val color = Color.parseColor("#4caf50")
                        tvVipTitle.text = BillingSubs.SUB_1_TITLE
                        tvVipTitle.setTextColor(color)
                        binding.tvSubId.text = BillingSubs.SUB_1_PRICE

                        // add 1 month
                        calendar.add(Calendar.MONTH, 1)
                    }

                    if (transactionData.productId == BillingSubs.SUB_3) {
                        tvVipTitle.text = BillingSubs.SUB_3_TITLE
                        tvVipTitle.setTextColor(Color.parseColor("#FFA000"))
                        binding.tvSubId.text = BillingSubs.SUB_3_PRICE

                        // add 3 months
                        calendar.add(Calendar.MONTH, 3)
                    }

                    if (transactionData.productId == BillingSubs.SUB_6) {
                        tvVipTitle.text = BillingSubs.SUB_6_TITLE
                        tvVipTitle.setTextColor(Color.parseColor("#F44336"))
                        binding.tvSubId.text = BillingSubs.SUB_6_PRICE

                        // add 6 months
                        calendar.add(Calendar.MONTH, 6)
                    }

                    // Passes the current time and the computed end time to formatElapsedTime to
                    // fill the remaining-time field.
                    binding.tvDateVip.text =
                        currentTimeMillis().formatElapsedTime(calendar.timeInMillis)
                }
            } else {
                show(vSub)
                hide(vInfo)

                // One listener object is shared by all three purchase buttons, and a new one
                // replaces it on each redraw of the purchase panel.
                val listener = object : IOnBillingSubs {
                    var error = ""

                    override fun onSuccess(productId: String, info: PurchaseInfo?) {
                    }

                    override fun onError(msg: String) {
                        error = msg
                        showShortToast(msg)
                    }

                    override fun onCancel() {
                    }

                    // Redraws after a delay of 2000, then checks VIP state again, so the toast
                    // appears only when the purchase actually made the user VIP. The redraw also
                    // switches to the info panel in that case.
                    override fun onEnd() {
                        postDelayedInt(2000) {
                            vSub.isEnabled = true
                            onSuccessBilling()
                            initDataBilling()
                            if (BillingDatabase.isVip()) {
                                showErrorToast(if (isVietnameseLocale()) "Đăng ký thành công" else "Subscription Success")
                            }
                        }
                    }
                }

                // preset products
                binding.tvSub1.setOnClickListener {
                    // Shows progress and hides the content before starting the store flow for the
                    // chosen plan.
                    onProgressBilling("Connecting...")
                    Billing.subs(mActivity, BillingSubs.SUB_1, listener)
                }
                binding.tvSub3.setOnClickListener {
                    onProgressBilling("Connecting...")
                    Billing.subs(mActivity, BillingSubs.SUB_3, listener)
                }
                binding.tvSub6.setOnClickListener {
                    onProgressBilling("Connecting...")
                    Billing.subs(mActivity, BillingSubs.SUB_6, listener)
                }
            }
        } catch (e: Exception) {
            logException(e)
        }
    }

    /**
     * Called by the load listener on failure. It hides progress and content and shows the message;
     * a null message appears as the text "null" through the string template.
     */
    fun onErrorBilling(message: String?) {
        try {
            conceal(progress)
            conceal(tvProgressMessage)
            conceal(vVip)
            tvMessageError.text = "$message"
        } catch (e: Exception) {
            logException(e)
        }
    }

    /**
     * The default empty title shows the progress indicator with no text, as initData uses it.
     */
    private fun onProgressBilling(title: String = "") {
        try {
            show(progress)
            show(tvProgressMessage)
            tvProgressMessage.text = title
            conceal(vVip)
            hide(btnCancelSubs)
        } catch (e: Exception) {
            logException(e)
        }
    }

    /**
     * Undoes onProgressBilling by bringing the content back and hiding progress and its message.
     * Every refresh path calls this before initDataBilling, so the redrawn content is visible.
     */
    fun onSuccessBilling() {
        try {
            show(vVip)
            conceal(progress)
            conceal(tvProgressMessage)
            hide(btnCancelSubs)
        } catch (e: Exception) {
            logException(e)
        }
    }

    /**
     * Billing.restore runs first, and details are requested only after a fixed wait of 2000 rather
     * than a callback, so the load can start before the restore finishes.
     */
    fun initData() {
        onProgressBilling()

        Billing.restore()

        postDelayedInt(2000) {
            // The listener holds this dialog and calls back into it when the details load succeeds
            // or fails.
            Billing.loadDetailsSubs(BillingVipLoadListener(this))
        }
    }

    /**
     * A fixed width of 360 dp, converted to pixels for the current screen density.
     */
    override fun initWidth(): Int = 360.dpIntToPx()

}
