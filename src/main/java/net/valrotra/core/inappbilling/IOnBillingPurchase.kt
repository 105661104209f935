package net.valrotra.core.inappbilling

import net.valrotra.core.inappbilling.lib.PurchaseInfo

/** The end of a purchase flow; onEnd follows when the activity resumes. */
interface IOnBillingPurchase {
    fun onSuccess(productId: String, info: PurchaseInfo?)
    fun onError(msg: String)
    fun onCancel()
    fun onEnd()
}
