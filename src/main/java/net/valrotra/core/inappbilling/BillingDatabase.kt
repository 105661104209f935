/*
 * Keeps the user's VIP subscription state in the key-value store and builds display and API
 * strings from it. updateVip asks the BillingProcessor about the three subscriptions, writes the
 * boolean VIP flag, then calls updateTransactionData, which stores the first subscription it finds
 * as purchase JSON and uploads it, or clears the record. getTransactionData, getTitleVip and
 * getVipForApi read that stored JSON back. isVip only reads the flag, so it shows the result of
 * the last updateVip call.
 */
package net.valrotra.core.inappbilling

import app.api.ApiCallback
import app.api.ApiClient
import app.api.ApiResponse
import app.config.ConfigStore
import app.util.fromJson
import app.util.logDebugTagged
import app.util.logException
import app.util.toJson
import net.valrotra.core.config.IRIS
import net.valrotra.core.database.KeyValueStore
import net.valrotra.core.inappbilling.lib.BillingProcessor
import net.valrotra.core.inappbilling.lib.PurchaseData
import java.util.HashMap

object BillingDatabase {
    const val TAG = "BILLING"
    const val KEY_BILLING_USER_VIP = "KEY_BILLING_USER_VIP"

    const val KEY_BILLING_DETAILS = "KEY_BILLING_DETAILS"

    @JvmStatic
    fun getTransactionData(): PurchaseData? {
        // Parse errors are logged and returned as null, so callers cannot tell a broken record
        // from a missing one.
        return try {
            fromJson(KeyValueStore.getString(KEY_BILLING_DETAILS, ""), PurchaseData::class.java)
        } catch (e: Exception) {
            logException(e)
            null
        }
    }

    // Uploads the purchase JSON to the billing server; the response is ignored.
    private fun putToServer(purchaseInfo: String) {
        val url = "${IRIS.billing()}/subs"
        val params = HashMap<String, String>()
        params["purchaseData"] = purchaseInfo

        ApiClient.enqueue(url, params, 1, object: ApiCallback {
            override fun onResponse(request: ApiResponse) {
            }
        })
    }

    private fun putTransactionData(transactionData: net.valrotra.core.inappbilling.lib.PurchaseData?) {
        try {
            logDebugTagged(TAG, "updateTransactionData")
            // A null record clears the stored JSON and uploads nothing.
            if(transactionData == null) {
                KeyValueStore.putString(KEY_BILLING_DETAILS, "")
            } else {
                val updateData = transactionData.toJson()
                logDebugTagged(TAG, updateData)
                KeyValueStore.putString(KEY_BILLING_DETAILS, updateData)
                // The upload runs only after the local write, each time non-null data is stored.
                this.putToServer(updateData)
            }
        } catch (e: Exception) {
            logException(e)
        }
    }

    /**
     * Checks SUB_1, then SUB_3, then SUB_6, and the first one with purchase info wins. If none has
     * any, the record is cleared. This choice is made apart from the isSubscribed checks in
     * updateVip.
     */
    private fun updateTransactionData(billingProcessor: BillingProcessor?) {
        if(billingProcessor == null) return
        try {
            var transactionDetails = billingProcessor.getSubscriptionPurchaseInfo(BillingSubs.SUB_1)
            if (transactionDetails != null) {
                putTransactionData(transactionDetails.purchaseData)
                return
            }

            transactionDetails = billingProcessor.getSubscriptionPurchaseInfo(BillingSubs.SUB_3)
            if (transactionDetails != null) {
                putTransactionData(transactionDetails.purchaseData)
                return
            }

            transactionDetails = billingProcessor.getSubscriptionPurchaseInfo(BillingSubs.SUB_6)
            if (transactionDetails != null) {
                putTransactionData(transactionDetails.purchaseData)
                return
            }

            putTransactionData(null)
        } catch (e: Exception) {
            logException(e)
        }
    }

    /**
     * Matching uses contains in the order SUB_1, SUB_3, SUB_6, so an id that includes the SUB_1 id
     * gets the SUB_1 title before SUB_3 is tried. With no record, no match or an exception, the
     * result is "VIP".
     */
    fun getTitleVip(): String {
        try {
            val transactionData = getTransactionData()
            if(transactionData != null) {
                val productId = transactionData.productId
                if(productId.contains(BillingSubs.SUB_1)) {
                    return BillingSubs.SUB_1_TITLE;
                }
                if(transactionData.productId.contains(BillingSubs.SUB_3)) {
                    return BillingSubs.SUB_3_TITLE;
                }
                if(transactionData.productId.contains(BillingSubs.SUB_6)) {
                    return BillingSubs.SUB_6_TITLE;
                }
            }
        } catch (e: Exception) {
            logException(e)
        }
        return "VIP"
    }

    /**
     * Joins four fields with double underscores. For example productId "p", orderId "o", time
     * 1000, autoRenewing true gives "p__o__1000__true". A null purchaseTime appears as the text
     * "null", and with no stored record the result is "".
     */
    fun getVipForApi(): String {
        val trans = getTransactionData() ?: return ""
        val productId = trans.productId
        val orderId = trans.orderId
        val purchaseTime = trans.purchaseTime?.time
        val autoRenewing = trans.autoRenewing

        return "${productId}__${orderId}__${purchaseTime}__${autoRenewing}"
    }

    fun isActiveFuncVip(): Boolean {
        // Reads remote config, not purchases. It is false when config, vip or active is null.
        return ConfigStore.config?.vip?.active ?: false
    }

    fun isVip(): Boolean {
        return KeyValueStore.getBoolean(KEY_BILLING_USER_VIP, false)
    }

    /**
     * A null processor leaves both the flag and the record unchanged.
     */
    fun updateVip(billingProcessor: BillingProcessor?) {
        if(billingProcessor == null) return
        try {
            val isSubscribed1 = billingProcessor.isSubscribed(BillingSubs.SUB_1)
            val isSubscribed3 = billingProcessor.isSubscribed(BillingSubs.SUB_3)
            val isSubscribed6 = billingProcessor.isSubscribed(BillingSubs.SUB_6)

            logDebugTagged(TAG, "updateVip: " + isSubscribed1 + " - "+ isSubscribed3 + " - "+ isSubscribed6)

            // VIP is true if any one of the three subscriptions is active.
            val isVip = isSubscribed1 || isSubscribed3 || isSubscribed6
            if (false == isVip) {
                KeyValueStore.putBoolean(KEY_BILLING_USER_VIP, false)
            } else {
                KeyValueStore.putBoolean(KEY_BILLING_USER_VIP, true)
            }
            // The flag is written before the record is refreshed. If isSubscribed throws, neither
            // one is updated and only the stack trace is printed.
            updateTransactionData(billingProcessor)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
