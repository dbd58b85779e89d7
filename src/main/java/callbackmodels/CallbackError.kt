/*
 * Pairs an error code with an optional message; ChatUnavailable is the fixed -1 case.
 */
package callbackmodels

sealed class CallbackError(val code: Int, val message: String?) {
    object ChatUnavailable : CallbackError(-1, "chat unavailable")
    class Custom(code: Int, message: String?) : CallbackError(code, message)
}
