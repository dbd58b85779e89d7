/*
 * Wraps a use case's outcome as either data or an Error, made only through the companion's
 * factories.
 */
package com.zoho.livechat.android.modules.common.result

import errors.MobilistenError

/** The outcome of a use case: [data] on success, [error] on failure. */
class SalesIQResult<out T> private constructor(val data: T?, val error: Error?) {

    /**
     * Decided by error alone, so success(null) still counts as a success.
     */
    val isSuccess: Boolean
        get() = error == null

    data class Error(val code: Int? = null, val message: String? = null, val exception: Throwable? = null)

    companion object {
        fun <T> success(data: T): SalesIQResult<T> = SalesIQResult(data, null)

        fun failure(error: Error): SalesIQResult<Nothing> = SalesIQResult(null, error)

        /**
         * Copies only code and message from a MobilistenError, leaving exception null.
         */
        fun failure(error: MobilistenError): SalesIQResult<Nothing> = failure(Error(error.code, error.message))
    }
}
