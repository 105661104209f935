/*
 * Shows up to five donation products and runs the purchase flow for them. initView inflates the
 * layout, groups the five product slots, and wires the legal links, the message dialog and the
 * success panel. initData then waits, asks Billing for details of the products listed in the
 * config, and passes them to initProduct. initProduct fills the slots in order and hides unused
 * ones. Tapping a slot opens the message dialog, whose continue button saves the name and message
 * to DonateDB and starts the purchase. initView must run before initData, since both use the
 * lateinit binding.
 */
package net.valrotra.core.inappbilling.donate

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.LayoutInflater
import app.binding.DetailPageBinding
import net.valrotra.core.config.Product
import net.valrotra.core.inappbilling.Billing
import net.valrotra.core.inappbilling.IOnBillingLoadDetails
import net.valrotra.core.inappbilling.IOnBillingPurchase
import net.valrotra.core.inappbilling.lib.PurchaseInfo
import net.valrotra.core.view.BrowserActivity
import net.valrotra.core.view.base.BaseActivity
import app.rating.FanPagePrompt
import net.valrotra.story.R
import app.config.ConfigStore
import app.util.dp1
import app.util.dp10
import app.util.getColorResource
import app.util.hide
import app.util.hideKeyboard
import app.util.isVietnameseLocale
import app.util.loadImage
import app.util.logException
import app.util.makeInvisible
import app.util.parseColorString
import app.util.postDelayedInt
import app.util.primaryColor
import app.util.setBorder
import app.util.setRoundedBackground
import app.util.show
import app.util.showErrorToast
import app.util.showLongToast
import app.util.withAlpha

// The names that this view gives the parts of its layout.
private val DetailPageBinding.vNetwork get() = networkView
private val DetailPageBinding.vProduct get() = listLayout
private val DetailPageBinding.vMessage get() = contentLayout
private val DetailPageBinding.vMessageDim get() = dividerView
private val DetailPageBinding.vDonateSuccess get() = extraLayout
private val DetailPageBinding.tvMessageTitle get() = titleText
private val DetailPageBinding.tvMessageEmpty get() = subtitleText
private val DetailPageBinding.edtMessageName get() = nameEdit
private val DetailPageBinding.edtMessageMessage get() = phoneEdit
private val DetailPageBinding.btnMessageContinue get() = reviewText
private val DetailPageBinding.btnDonateSuccess get() = priceText
private val DetailPageBinding.tvTerms get() = addressText
private val DetailPageBinding.tvPrivacy get() = phoneText
private val DetailPageBinding.fanpage get() = ratingText
/**
 * The five slot containers below pair by number with one image and three text views each, and
 * initView groups them in that order.
 */
private val DetailPageBinding.btnPro1 get() = headerLayout
private val DetailPageBinding.btnPro2 get() = footerLayout
private val DetailPageBinding.btnPro3 get() = toolbarLayout
private val DetailPageBinding.btnPro4 get() = bottomLayout
private val DetailPageBinding.btnPro5 get() = searchLayout
private val DetailPageBinding.imvPro1 get() = iconImage1
private val DetailPageBinding.imvPro2 get() = iconImage2
private val DetailPageBinding.imvPro3 get() = iconImage3
private val DetailPageBinding.imvPro4 get() = iconImage4
private val DetailPageBinding.imvPro5 get() = iconImage5
private val DetailPageBinding.tvPro1Title get() = detailText1
private val DetailPageBinding.tvPro1Desc get() = detailText2
private val DetailPageBinding.tvPro1Price get() = detailText3
private val DetailPageBinding.tvPro2Title get() = detailText4
private val DetailPageBinding.tvPro2Desc get() = detailText5
private val DetailPageBinding.tvPro2Price get() = detailText6
private val DetailPageBinding.tvPro3Title get() = detailText7
private val DetailPageBinding.tvPro3Desc get() = detailText8
private val DetailPageBinding.tvPro3Price get() = detailText9
private val DetailPageBinding.tvPro4Title get() = detailText10
private val DetailPageBinding.tvPro4Desc get() = detailText11
private val DetailPageBinding.tvPro4Price get() = summaryText
private val DetailPageBinding.tvPro5Title get() = countText
private val DetailPageBinding.tvPro5Desc get() = statusText
private val DetailPageBinding.tvPro5Price get() = dateText

class ProductView(val mActivity: BaseActivity) {

    /**
     * One entry per product slot, in slot order. It stays empty until initView replaces it, and
     * initProduct fills only the entries it holds.
     */
    var arrViewProduct = arrayListOf<ViewProduct>()
    /**
     * Assigned in initView; initData, initProduct and all click handlers read it.
     */
    lateinit var binding: DetailPageBinding

    fun initData() {
        binding.vProduct.makeInvisible()
        binding.vNetwork.showLoading()
        // The config and product lookup run only after this delay, and the loading state shows in
        // the meantime.
        postDelayedInt(1000) {
            val config = ConfigStore.config
            // A missing config and an empty product list both end in the same error, without
            // calling Billing.
            if (config != null && config.donate.arrProduct.isNotEmpty()) {
                Billing.loadDetailsProduct(config.donate.arrProduct, object : IOnBillingLoadDetails {
                    override fun onError(msg: String?) {
                        // A null message falls back to a generic text.
                        binding.vNetwork.showError(msg ?: "Error Unknown")
                    }

                    override fun onSuccess(arrProduct: ArrayList<Product>?) {
                        // Null and empty replies both count as errors. Any non-empty list goes to
                        // initProduct, even one longer than the five slots.
                        if (!arrProduct.isNullOrEmpty()) initProduct(arrProduct)
                        else binding.vNetwork.showError("Error load product")
                    }
                })
            } else binding.vNetwork.showError("Error load product")
        }
    }

    @SuppressLint("SetTextI18n")
    fun initView() {
        binding = DetailPageBinding.inflate(LayoutInflater.from(mActivity))
        with (binding) {
            // The order matters: the i-th product that Billing returns fills the i-th slot built
            // here.
            arrViewProduct = arrayListOf(
                    ViewProduct(
                        btnPro1,
                        imvPro1,
                        tvPro1Title,
                        tvPro1Desc,
                        tvPro1Price,
                    ),
                    ViewProduct(
                        btnPro2,
                        imvPro2,
                        tvPro2Title,
                        tvPro2Desc,
                        tvPro2Price,
                    ),
                    ViewProduct(
                        btnPro3,
                        imvPro3,
                        tvPro3Title,
                        tvPro3Desc,
                        tvPro3Price,
                    ),
                    ViewProduct(
                        btnPro4,
                        imvPro4,
                        tvPro4Title,
                        tvPro4Desc,
                        tvPro4Price,
                    ),
                    ViewProduct(
                        btnPro5,
                        imvPro5,
                        tvPro5Title,
                        tvPro5Desc,
                        tvPro5Price,
                    )
            )
            // Both legal links open a fixed page with a fixed title in BrowserActivity.
            tvTerms.setOnClickListener {
                BrowserActivity.openUrl(mActivity,
                        "Terms of Use",
                        "https://docs.example/terms/",
                        false)
            }

            tvPrivacy.setOnClickListener {
                BrowserActivity.openUrl(mActivity,
                        "Privacy Policy",
                        "https://docs.example/privacy/",
                        false)
            }

            fanpage.setOnClickListener {
                FanPagePrompt.showFanPageDialog(mActivity)
            }

            // The dialog texts are chosen once from the locale at inflation, so a later locale
            // change is only picked up by a new initView.
            if (isVietnameseLocale()) {
                tvMessageTitle.text = "Lời Nhắn"
                edtMessageName.hint = "Tên"
                edtMessageMessage.hint = "Lời nhắn.."
                btnMessageContinue.text = "Tiếp Tục"
            } else {
                tvMessageTitle.text = "Message Donate"
                edtMessageName.hint = "Name"
                edtMessageMessage.hint = "Message..."
                btnMessageContinue.text = "Next"
            }
            // Every dialog part takes its border colour from primaryColor, and the two input
            // fields get a black fill at 0.05 alpha.
            val color = primaryColor
            vMessage.setRoundedBackground(dp10, Color.WHITE)
            vMessage.setBorder(dp1, color)
            edtMessageName.setRoundedBackground(dp10, Color.BLACK.withAlpha(0.05))
            edtMessageName.setBorder(dp1, color)
            edtMessageMessage.setRoundedBackground(dp10, Color.BLACK.withAlpha(0.05))
            edtMessageMessage.setBorder(dp1, color)
            btnMessageContinue.setRoundedBackground(dp10, getColorResource(R.color.accent))
            // Intentionally does nothing
            vMessage.setOnClickListener {  }
            // Closing hides the dialog and the dim layer and drops the keyboard. Typed text stays
            // until the next slot tap resets it.
            backImage.setOnClickListener {
                binding.vMessage.makeInvisible()
                binding.vMessageDim.makeInvisible()
                binding.root.hideKeyboard()
            }
            vMessageDim.setOnClickListener {
                // A tap on the dim layer reuses the back button's close logic.
                backImage.performClick()
            }
            btnDonateSuccess.setRoundedBackground(dp10, getColorResource(R.color.accent))
            // Dismisses the dialog, the dim layer and the success panel together, and returns the
            // network view to content.
            btnDonateSuccess.setOnClickListener {
                vMessage.makeInvisible()
                vMessageDim.makeInvisible()
                vDonateSuccess.makeInvisible()
                vNetwork.showContent()
            }
            vNetwork.hideNoConnectImage()
        }
    }

    private fun initProduct(arrProduct: ArrayList<Product>) {
        try {
            binding.vProduct.show()
            binding.vNetwork.showContent()
            // One listener is shared by the purchases of every slot.
            val listener = object : IOnBillingPurchase {
                override fun onCancel() {
                    binding.vNetwork.showContent()
                }

                // Nothing happens here. onCancel, onError and onSuccess are the callbacks that
                // leave the loading state.
                override fun onEnd() {
                }

                override fun onError(msg: String) {
                    binding.vNetwork.showContent()
                    msg.showLongToast()
                }

                override fun onSuccess(productId: String, info: PurchaseInfo?) {
                    // After the toast, the success panel stays visible until btnDonateSuccess
                    // hides it.
                    showErrorToast(if (isVietnameseLocale()) "Đã donate thành công" else "Donate success")
                    binding.vNetwork.showContent()
                    binding.vDonateSuccess.show()
                }
            }
            // i counts slots so that product i fills slot i. With three products, slots four and
            // five are hidden.
            var i = 0
            arrViewProduct.forEach {
                if (i < arrProduct.size) {
                    val product = arrProduct[i]
                    it.btnPurchase.show()
                    loadImage(it.imvAvatar, product.image)
                    it.tvPrice.text = product.price
                    if (isVietnameseLocale())  {
                        it.tvTitle.text =  product.titleVn
                        it.tvDesc.text = product.descVn
                    } else {
                        it.tvTitle.text =  product.titleEn
                        it.tvDesc.text = product.descEn
                    }
                    // Without a background value the slot is white; otherwise parseColorString
                    // turns the string into its colour.
                    if (product.background.isEmpty()) it.btnPurchase.setRoundedBackground(dp10, Color.WHITE)
                    else it.btnPurchase.setRoundedBackground(dp10, parseColorString(product.background))
                    // Unlike the dialog parts, the slot border has a width of 1 rather than dp1,
                    // and its colour comes from R.color.border.
                    it.btnPurchase.setBorder(1, getColorResource(R.color.border))
                    // Each slot's handler captures its own product and replaces the continue
                    // listener. The continue button therefore buys the product of the slot tapped
                    // last.
                    it.btnPurchase.setOnClickListener {
                        binding.vMessage.show()
                        binding.vMessageDim.show()
                        // The name is prefilled with the last saved name, while the message always
                        // starts blank.
                        binding.edtMessageName.setText(DonateDB.getLastName())
                        binding.edtMessageMessage.setText("")

                        binding.btnMessageContinue.setOnClickListener {
                            val username = binding.edtMessageName.text.toString().trim()
                            val message = binding.edtMessageMessage.text.toString().trim()
                            // Input is checked after trimming, so a name of only spaces counts as
                            // empty. The hint then shows and the dialog stays open.
                            if (username.isEmpty() || message.isEmpty()) {
                                binding.tvMessageEmpty.show()
                                binding.tvMessageEmpty.text = if (isVietnameseLocale()) "Bạn chưa nhập tên và lời nhắn donate" else "Enter your name and messages"
                            } else {
                                binding.tvMessageEmpty.hide()
                                binding.panelLayout.isEnabled = false
                                binding.root.hideKeyboard()
                                // Name and message are saved before the purchase starts, so they
                                // persist even if it is cancelled or fails.
                                DonateDB.putLastName(username)
                                DonateDB.putLastMessage(message)
                                binding.vNetwork.showLoading()
                                // Loading stays on until the listener's onCancel, onError or
                                // onSuccess shows content again.
                                Billing.purchase(mActivity, product.id, listener)
                            }
                        }
                    }
                } else it.btnPurchase.hide()
                i += 1
            }
        } catch (e: Exception) {
            // A failure while filling the slots is only logged; slots filled before it keep their
            // content.
            e.logException()
        }
    }
}
