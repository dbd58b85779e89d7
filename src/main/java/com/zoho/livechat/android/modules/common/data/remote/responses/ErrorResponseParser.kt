/*
 * Reads the server's error JSON out of a Retrofit error response with Gson.
 */
package com.zoho.livechat.android.modules.common.data.remote.responses

import com.google.gson.Gson
import retrofit2.Response

/** An error the server describes in its error body: {"error": {"code": .., "message": ..}}. */
data class ApiError(val code: Int?, val message: String?)

object ErrorResponseParser {
    private class ErrorBody(val error: ApiError?)

    /** The error in the response's error body, or null when there is none or it can't be read. */
    fun parse(response: Response<*>, gson: Gson): ApiError? = runCatching {
        /**
         * string() consumes the body; malformed JSON is caught by runCatching, and a null body
         * string makes fromJson return null.
         */
        gson.fromJson(response.errorBody()?.string(), ErrorBody::class.java)?.error
    }.getOrNull()
}
