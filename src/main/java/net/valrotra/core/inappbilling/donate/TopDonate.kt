/*
 * Mutable holder for one donation's title, description, price, image and background.
 */
package net.valrotra.core.inappbilling.donate

class TopDonate {
    var your : Boolean = false
    var title = ""
    var desc = ""
    var price = ""
    var image = ""
    var background = ""
}
