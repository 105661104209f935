/*
 * Wraps one shared BillingProcessor in a singleton that is also its event handler. init builds the
 * processor when the billing service is available, and the processor reports back through
 * onBillingInitialized (which calls restore), onProductPurchased and onBillingError. subs and
 * purchase store one pending listener each, and the handler callbacks notify and then clear them.
 * Purchases whose id contains "sub" refresh VIP state through BillingDatabase, while ids
 * containing "product" are recorded in DonateDB and consumed. The listing methods write prices
 * into the given Product objects or into the BillingSubs strings, and each public call re-runs
 * init and reports an error when bp is not connected.
 */
package net.valrotra.core.inappbilling

import android.annotation.SuppressLint
import app.util.getAppContext
import app.util.isVietnameseLocale
import app.util.logDebug
import app.util.logDebugTagged
import app.util.logException
import app.util.toJson
import app.util.toPrettyJson
import java.text.DecimalFormat
import java.util.Locale
import net.valrotra.core.config.Product
import net.valrotra.core.inappbilling.donate.DonateDB
import net.valrotra.core.inappbilling.lib.BillingProcessor
import net.valrotra.core.inappbilling.lib.PurchaseInfo
import net.valrotra.core.inappbilling.lib.SkuDetails
import net.valrotra.core.view.base.BaseActivity
import net.valrotra.core.view.base.CallbackListener

/**
 * The lint warning is suppressed because the singleton keeps bp, which is built from the context
 * returned by getAppContext.
 */
@SuppressLint("StaticFieldLeak")
object Billing : BillingProcessor.IBillingHandler {

    var TAG = "BILLING"
    /**
     * Null until init succeeds, and it stays null while the billing service is unavailable, so
     * every bp?. call is then skipped. Each init call replaces it.
     */
    var bp: BillingProcessor? = null;
    /**
     * Pending subscription callback. subs sets it, and it is cleared after onBillingError or after
     * a "sub" purchase succeeds. Only one is held, so a second subs call replaces the first.
     */
    private var listener: IOnBillingSubs? = null
    /**
     * Pending product-purchase callback, set by purchase and cleared by onBillingError or a
     * successful "product" purchase.
     */
    internal var listenerPurchase: IOnBillingPurchase? = null

    /**
     * Starts an asynchronous consume. The outcome is only logged, so the caller learns nothing
     * about success or failure.
     */
    private fun consumePurchase(item: String) {
        try {
            logDebugTagged(TAG, "ConsumePurchase $item")
            bp?.consumePurchaseAsync(item, object : BillingProcessor.IPurchasesResponseListener {
                override fun onPurchasesError() {
                    // callback when consuming the purchase failed
                    logDebugTagged(TAG, "ConsumePurchase $item : Error")
                }

                override fun onPurchasesSuccess() {
                    // callback when the purchase was consumed
                    logDebugTagged(TAG, "ConsumePurchase $item : Success")
                }
            })
        } catch (ex: Exception) {
            logException(ex)
        }
    }

    /**
     * Uses the bp passed in, not the field. It does nothing unless that processor is connected,
     * then consumes each of the five fixed product ids that it reports as purchased.
     */
    internal fun consumePurchaseAll(bp: BillingProcessor?) {
        try {
            //Reset Purchase
            logDebugTagged(TAG, "consumePurchaseAll")
            if (bp != null && bp.isConnected) {
                if (bp.isPurchased(BillingProduct.PRO_1)) consumePurchase(BillingProduct.PRO_1)
                if (bp.isPurchased(BillingProduct.PRO_2)) consumePurchase(BillingProduct.PRO_2)
                if (bp.isPurchased(BillingProduct.PRO_4)) consumePurchase(BillingProduct.PRO_4)
                if (bp.isPurchased(BillingProduct.PRO_8)) consumePurchase(BillingProduct.PRO_8)
                if (bp.isPurchased(BillingProduct.PRO_15)) consumePurchase(BillingProduct.PRO_15)
            }
        } catch (ex: Exception) {
            logException(ex)
        }
    }

    private fun release() {
        try {
            bp?.release()
        } catch (ex: Exception) {
            logException(ex)
        }
    }

    /**
     * If bp exists but is disconnected, this restarts init and reports the error at once rather
     * than waiting, so the caller has to retry.
     */
    fun history(listener: BillingProcessor.IHistoryPurchaseListener) {

        try {
            if (bp != null && bp?.isConnected == false) {
                init()
                listener.onHistoryError("Error: BillingService Not Ready")
                return
            }

            bp?.getHistoryPurchase(listener)
        } catch (ex: Exception) {
            logException(ex)
        }
    }

    /**
     * Each call constructs a new processor with Billing as its handler, so initialization and
     * errors come back to this object. If the service is unavailable, bp keeps its previous value.
     */
    fun init() {

        try {
            if (BillingProcessor.isIabServiceAvailable(getAppContext())) {
                bp = BillingProcessor(
                        getAppContext(),
                        null,
                        Billing)
                logDebugTagged(TAG, "initialize")
            } else {
                logDebugTagged(TAG, "In app billing service is unavailable, please upgrade Android Market/Play")
            }
        } catch (ex: Exception) {
            logException(ex)
        }
    }

    /**
     * Collects the Product ids, requests their listings asynchronously and, on response, writes
     * each listing's priceText into the same Product objects before returning that list through
     * onSuccess.
     */
    fun loadDetailsProduct(arrProduct: ArrayList<Product>, listener: IOnBillingLoadDetails) {

        try {
            if (bp != null && bp?.isConnected == true) {
                val arrProductId = ArrayList<String>()
                for (product: Product in arrProduct) {
                    arrProductId.add(product.id)
                }

                bp?.getPurchaseListingDetailsAsync(arrProductId, object : BillingProcessor.ISkuDetailsResponseListener {
                    override fun onSkuDetailsError(error: String) {
                        logDebug(error)
                        listener.onError(error)
                    }

                    override fun onSkuDetailsResponse(products: List<SkuDetails>?) {

                        try {
                            if (products != null) {
                                logDebugTagged(TAG, products.toPrettyJson())

                                // Matching is by id. Products without a matching listing keep
                                // their old price; for example, with ids [a, b] and listings [b],
                                // only b is updated.
                                for (product in arrProduct) {
                                    for (sku in products) {
                                        if (product.id == sku.productId) {
                                            product.price = sku.priceText
                                        }
                                    }
                                }
                                listener.onSuccess(arrProduct)
                            }

                        } catch (ex: Exception) {
                            logException(ex)
                            listener.onError(ex.message)
                        }
                    }
                })

                // Returning here stops the init-and-error fallback below from running once a
                // request is sent.
                return
            }

            // Reached when bp is null or disconnected. init is retried and the caller gets the
            // fixed error message at once.
            init()
            listener.onError("Vui lòng thử lại sau")
        } catch (ex: Exception) {
            logException(ex)
        }
    }

    /**
     * Succeeds only when listings for SUB_1, SUB_3 and SUB_6 all arrive. The results are written
     * into BillingSubs fields, and onSuccess receives null.
     */
    fun loadDetailsSubs(listener: IOnBillingLoadDetails) {

        try {
            // The != true test treats both a null bp and a disconnected one as not ready.
            if (bp?.isConnected != true) {
                init()
                listener.onError("Vui lòng thử lại sau")
                return
            }

            val arrProductId = ArrayList(listOf(*BillingSubs.arrSub))

            bp?.getSubscriptionsListingDetailsAsync(arrProductId, object : BillingProcessor.ISkuDetailsResponseListener {
                override fun onSkuDetailsError(error: String) {
                    logDebug(error)
                    listener.onError(error)
                }

                override fun onSkuDetailsResponse(products: List<SkuDetails>?) {
                    try {
                        // Unit word for the price strings: "month" only when the default language
                        // is "en", otherwise the other word.
                        var SUB_TIME = "tháng"
                        if (Locale.getDefault().language == "en") {
                            SUB_TIME = "month"
                        }

                        if (products != null) {
                            logDebugTagged(TAG, products.toPrettyJson())
                            var sku1: SkuDetails? = null
                            var sku3: SkuDetails? = null
                            var sku6: SkuDetails? = null
                            for (sku in products) {
                                logDebugTagged(TAG, sku.toJson())

                                if (sku.productId == BillingSubs.SUB_1) {
                                    sku1 = sku
                                }
                                if (sku.productId == BillingSubs.SUB_3) {
                                    sku3 = sku
                                }
                                if (sku.productId == BillingSubs.SUB_6) {
                                    sku6 = sku
                                }
                            }

                            // If any of the three listings is missing, BillingSubs is left
                            // unchanged and control falls through to the error below.
                            if (sku1 != null && sku3 != null && sku6 != null) {
                                BillingSubs.SUB_1_PRICE = "${sku1.priceText}${BillingSubs.SUB_FOR}1 $SUB_TIME"
                                BillingSubs.SUB_3_PRICE = "${sku3.priceText}${BillingSubs.SUB_FOR}3 $SUB_TIME"
                                BillingSubs.SUB_6_PRICE = "${sku6.priceText}${BillingSubs.SUB_FOR}6 $SUB_TIME"

                                // Percentage saved per month by the 3-month plan compared with the
                                // 1-month price. For example, 100 and 240 give 240/3 = 80,
                                // (100-80)*100/100 = 20, which formats as "20%".
                                val subOf1 = (sku1.priceValue - sku3.priceValue / 3) * 100 / sku1.priceValue
                                // The same calculation for 6 months: with 100 and 420, 420/6 = 70,
                                // which gives "30%".
                                val subOf6 = (sku1.priceValue - sku6.priceValue / 6) * 100 / sku1.priceValue
                                val sub1 = String.format("%.0f", subOf1) + "%"
                                val sub2 = String.format("%.0f", subOf6) + "%"

                                val subPerMonth1: String
                                val subPerMonth2: String
                                // Only sku3's price chooses the format for both plans. Above 1000,
                                // for example 150000/3 = 50000, the value is a grouped whole
                                // number with no decimals; otherwise, for example 240/3, it shows
                                // two decimals as "80.00".
                                if (sku3.priceValue > 1000) {
                                    val formatter = DecimalFormat("###,###,###")

                                    subPerMonth1 = formatter.format(sku3.priceValue / 3)
                                    subPerMonth2 = formatter.format(sku6.priceValue / 6)
                                } else {
                                    subPerMonth1 = String.format("%.2f", sku3.priceValue / 3)
                                    subPerMonth2 = String.format("%.2f", sku6.priceValue / 6)
                                }

                                // The promotion sentence's language follows isVietnameseLocale,
                                // which is separate from the "en" check that chose the unit word
                                // above.
                                if (isVietnameseLocale()) {
                                    BillingSubs.SUB_3_PROMOTION = "(Tiết kiệm $sub1, mỗi tháng $subPerMonth1 ${sku3.currency})"
                                    BillingSubs.SUB_6_PROMOTION = "(Tiết kiệm $sub2, mỗi tháng $subPerMonth2 ${sku6.currency})"
                                } else {
                                    BillingSubs.SUB_3_PROMOTION = "(Save $sub1, $subPerMonth1 ${sku3.currency} per month)"
                                    BillingSubs.SUB_6_PROMOTION = "(Save $sub2, $subPerMonth2 ${sku6.currency} per month)"
                                }

                                // null is passed because the results live in the BillingSubs
                                // fields, not in the argument.
                                listener.onSuccess(null)
                                return
                            }
                        }

                        listener.onError("Error load subscriptions")
                    } catch (ex: Exception) {
                        logException(ex)
                        listener.onError(ex.message)
                    }
                }
            })
        } catch (ex: Exception) {
            logException(ex)
        }
    }

    /**
     * Maps the code to a name only for logs and messages. Code 1 falls to "UNKNOWN" in the when
     * but is treated as a cancel. For example, 7 becomes "Error: 7 ITEM_ALREADY_OWNED". Both
     * listeners are notified and then cleared, so a later event cannot reach a caller that has
     * already finished.
     */
    override fun onBillingError(errorCode: Int, error: String) {

        try {
            val errorCodeString = when (errorCode) {
                -3 -> "SERVICE_TIMEOUT"
                -2 -> "FEATURE_NOT_SUPPORTED"
                -1 -> "SERVICE_DISCONNECTED"
                2 -> "SERVICE_UNAVAILABLE"
                3 -> "BILLING_UNAVAILABLE"
                4 -> "ITEM_UNAVAILABLE"
                5 -> "DEVELOPER_ERROR"
                6 -> "ERROR"
                7 -> "ITEM_ALREADY_OWNED"
                8 -> "ITEM_NOT_OWNED"
                else -> "UNKNOWN"
            }
            logDebugTagged(TAG, "onBillingError: $errorCode $errorCodeString $error")

            if (errorCode == 1) { //Cancel
                listener?.onCancel()
                listenerPurchase?.onCancel()
            } else {
                listener?.onError("Error: $errorCode $errorCodeString")
                listenerPurchase?.onError("Error: $errorCode $errorCodeString")
            }
            listener = null
            listenerPurchase = null
        } catch (ex: Exception) {
            logException(ex)
        }
    }

    /**
     * Every successful init therefore refreshes owned purchases, updates VIP state and consumes
     * any owned products.
     */
    override fun onBillingInitialized() {
        logDebugTagged(TAG, "Initialized Success")
        restore()
    }

    /**
     * Routing is by substring, so an id containing both "sub" and "product" runs both branches,
     * and an id with neither is only logged.
     */
    override fun onProductPurchased(productId: String, details: PurchaseInfo?) {

        try {
            logDebugTagged(TAG, "onProductPurchased : $productId - ${details?.toJson() ?: ""}")
            if (productId.contains("sub")) {
                // VIP state is updated from bp before the listener hears of success.
                BillingDatabase.updateVip(bp)
                listener?.onSuccess(productId, details)
                listener = null
            }

            if (productId.contains("product")) {
                DonateDB.addDonate(productId, details)

                // The donation is recorded before the consume starts, and the consume result is
                // not awaited before the listener is notified.
                consumePurchase(productId)
                listenerPurchase?.onSuccess(productId, details)
                listenerPurchase = null
            }
        } catch (ex: Exception) {
            logException(ex)
        }
    }

    override fun onPurchaseHistoryRestored() {
        logDebugTagged(TAG, "onPurchaseHistoryRestored")
    }

    /**
     * The listener is stored before the flow starts, so handler callbacks can reach it. A one-shot
     * onResume callback then calls onEnd when the activity resumes and removes itself. onEnd reads
     * listenerPurchase at resume time, which may already be null if a result arrived first.
     */
    fun purchase(mActivity: BaseActivity, productId: String, listener: IOnBillingPurchase) {
        logDebugTagged(TAG, "Purchase $productId")
        try {
            listenerPurchase = listener
            mActivity.addCallbackListener(object : CallbackListener() {
                override fun onResume() {
                    try {
                        listenerPurchase?.onEnd()
                        mActivity.removeCallbackListener(this)
                    } catch (ex: Exception) {
                        logException(ex)
                    }
                }
            })
        } catch (ex: Exception) {
            logException(ex)
        }

        // A separate try block, so a failure to register the resume callback still lets the
        // purchase start. With a null bp, nothing is launched.
        try {
            bp?.purchase(mActivity, productId)
        } catch (ex: Exception) {
            logException(ex)
        }
    }

    /**
     * When bp exists but is disconnected, only init runs. The load happens later, when
     * onBillingInitialized calls restore again.
     */
    fun restore() {
        try {
            if (bp != null && bp?.isConnected == false) {
                init()
                return
            }

            bp?.loadOwnedPurchasesFromGoogleAsync(object : BillingProcessor.IPurchasesResponseListener {

                override fun onPurchasesError() {
                    // callback when there is an error checking the list of purchases
                    logDebugTagged(TAG, "Restore Error")
                }

                override fun onPurchasesSuccess() {
                    // callback when the list of purchases is checked
                    logDebugTagged(TAG, "Restore Success")
                    // VIP state is computed before consumePurchaseAll consumes the owned products.
                    BillingDatabase.updateVip(bp)
                    consumePurchaseAll(bp)
                }
            })
        } catch (ex: Exception) {
            logException(ex)
        }
    }

    /**
     * Works like purchase, but the resume callback calls listenerIn directly, so onEnd reaches
     * this caller even after the shared listener has been cleared or replaced.
     */
    fun subs(mActivity: BaseActivity, sub: String, listenerIn: IOnBillingSubs) {
        logDebugTagged(TAG, "Subs $sub")
        try {
            listener = listenerIn
            mActivity.addCallbackListener(object : CallbackListener() {
                override fun onResume() {
                    try {
                        listenerIn.onEnd()
                        mActivity.removeCallbackListener(this)
                    } catch (ex: Exception) {
                        logException(ex)
                    }
                }
            })
        } catch (ex: Exception) {
            logException(ex)
        }

        try {
            bp?.subscribe(mActivity, sub)
        } catch (ex: Exception) {
            logException(ex)
        }
    }
}
