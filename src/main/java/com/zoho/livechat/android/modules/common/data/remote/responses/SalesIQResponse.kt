/*
 * Wraps one server reply in one of three shapes, built through success, error or failure, and
 * converts it to a SalesIQResult.
 */
package com.zoho.livechat.android.modules.common.data.remote.responses

import com.zoho.livechat.android.modules.common.result.SalesIQResult

/**
 * The chat server's reply as ResponseFetcher maps it: [data] (the body's "data") with [moreDataAvailable]
 * and the headers on success; the parsed [error] for an error body; the [exception] when there was no usable
 * reply at all.
 */
class SalesIQResponse private constructor(
    val isSuccess: Boolean,
    val data: Any?,
    val code: Int?,
    val moreDataAvailable: Boolean? = null,
    val headers: Map<String, List<String>> = emptyMap(),
    val error: ApiError? = null,
    val exception: Throwable? = null
) {
    /** The use cases' result: [transform] maps a successful reply. */
    fun <T> toResult(transform: (SalesIQResponse) -> T): SalesIQResult<T> = when {
        // A transform that throws still fails the result, carrying the HTTP code and the thrown
        // exception's message.
        isSuccess -> runCatching { SalesIQResult.success(transform(this)) }.getOrElse {
            SalesIQResult.failure(SalesIQResult.Error(code, it.message, it))
        }
        // Prefers the body's code: error code 1003 on HTTP 400 gives 1003, while a null body code
        // falls back to 400.
        error != null -> SalesIQResult.failure(SalesIQResult.Error(error.code ?: code, error.message))
        else -> SalesIQResult.failure(SalesIQResult.Error(code, exception?.message, exception))
    }

    companion object {
        fun success(
            data: Any?,
            code: Int,
            moreDataAvailable: Boolean? = null,
            headers: Map<String, List<String>> = emptyMap()
        ) = SalesIQResponse(true, data, code, moreDataAvailable, headers)

        /**
         * No data and no exception, so toResult takes the error branch.
         */
        fun error(error: ApiError, code: Int) = SalesIQResponse(false, null, code, error = error)

        /**
         * No HTTP code, so the failure's code is null and only the exception describes it.
         */
        fun failure(exception: Throwable) = SalesIQResponse(false, null, null, exception = exception)
    }
}
