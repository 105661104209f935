/*
 * Response body carrying Quote entries alongside grouped DataAudio story sets.
 */
package net.valrotra.story.database.api.response

class HomeResponse {
    var arrQuote: ArrayList<Quote> = arrayListOf()
    var arrData: ArrayList<DataAudio> = arrayListOf()
}
