/*
 * Receives the outcome of a request as an ApiResponse, through onResponse.
 */
package app.api

interface ApiCallback {
    fun onResponse(request: ApiResponse)
}
