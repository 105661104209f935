/*
 * A donation stored on the device; postToServer shows whether the server has accepted it.
 */
package net.valrotra.core.inappbilling.donate

class MyDonate {
    var postToServer = false
    var donateId = ""
    var productId = ""
    var name = ""
    var message = ""
    var data = ""
}
