/*
 * One donation history row, filled from a purchase record or from server JSON, together with its
 * product.
 */
package net.valrotra.core.inappbilling.donate

import net.valrotra.core.config.Product

class HistoryDonate {
    var token = ""
    var time: Long = 0
    var quantity = 0
    var timeStr = ""

    var name = ""
    var message = ""
    var productId = ""

    var product : Product = Product()
}
