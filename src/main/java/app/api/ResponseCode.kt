/*
 * Three result kinds, with ordinals SUCCESS 0, ERROR 1 and CANCEL 2.
 */
package app.api

enum class ResponseCode {
    SUCCESS, ERROR, CANCEL
}
