/*
 * Forwards the result of Billing.loadDetailsSubs to BillingVipDialog: on success the dialog is
 * redrawn, and on failure the message is shown.
 */
package net.valrotra.core.inappbilling

import java.util.ArrayList
import net.valrotra.core.config.Product

class BillingVipLoadListener(private val dialog: BillingVipDialog) : IOnBillingLoadDetails {

    override fun onSuccess(products: ArrayList<Product>?) {
        dialog.onSuccessBilling()
        dialog.initDataBilling()
    }

    override fun onError(message: String?) {
        dialog.onErrorBilling(message)
    }

}
