/*
 * Holds one request's outcome, defaulting to ERROR with an empty body.
 */
package app.api

class ApiResponse {
    var status: ResponseCode = ResponseCode.ERROR
    var body: String = ""
    var logEnabled: Boolean = true
        private set

    fun disableLogging() {
        logEnabled = false
    }
}
