/*
 * A success carries typed data; Failure extends CallbackResult<Nothing>, which the out T variance
 * lets stand for any CallbackResult<T>.
 */
package callbackmodels

/** What the host app's callbacks receive: the data, or the error. */
sealed class CallbackResult<out T> {
    data class Success<T>(val data: T) : CallbackResult<T>()
    data class Failure(val error: CallbackError) : CallbackResult<Nothing>()

    companion object {
        fun <T> success(data: T): CallbackResult<T> = Success(data)

        fun failure(error: CallbackError): CallbackResult<Nothing> = Failure(error)
    }
}
