/*
 * Parsed form of the top-donations reply, holding the entries that TopDonateView lists.
 */
package net.valrotra.core.inappbilling.donate

class TopDonateResponse {

    var arrTopDonate = ArrayList<TopDonate>()
}
