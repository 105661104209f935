/*
 * The Gson target for the /history reply; the rows are in arrHistoryDonate.
 */
package net.valrotra.core.inappbilling.donate

internal class HistoryResponse {
    var arrHistoryDonate = ArrayList<HistoryDonate>()
}
