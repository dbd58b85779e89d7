package app.request

import api.ApiService
import com.zoho.livechat.android.modules.common.data.remote.responses.SalesIQResponse
import com.zoho.livechat.android.modules.common.data.remote.responses.ErrorResponseParser
import injection.AppInjector

class ResponseFetcher {
    private val service by lazy { AppInjector.container().get(ApiService::class.java) }

    suspend fun fetchResponse(endpoint: String, params: String): SalesIQResponse {
        // Any exception thrown while fetching or mapping is returned as SalesIQResponse.failure instead
        // of propagating to the caller.
        return runCatching {
            val response = service.fetch(endpoint, params)
            if (!response.isSuccessful) {
                // Without response.errorBody() there is nothing to parse an error from, so a bare
                // Exception is returned.
                val errorBody = response.errorBody() ?: return SalesIQResponse.failure(Exception())
                ErrorResponseParser.parse(response, AppInjector.json())?.let {
                    SalesIQResponse.error(it, response.code())
                } ?: SalesIQResponse.failure(Exception(errorBody.toString()))
            } else {
                // A missing body is not a failure: it yields SalesIQResponse.success with no data.
                val body = response.body() ?: return SalesIQResponse.success(null, response.code())
                // If building the data result throws, it falls back to parsing an error, then to
                // an Exception carrying the body text.
                runCatching {
                    body.data?.let {
                        SalesIQResponse.success(
                            it,
                            response.code(),
                            body.moreDataAvailable,
                            response.raw().headers().toMultimap()
                        )
                    } ?: SalesIQResponse.success(null, response.code())
                }.getOrElse {
                    ErrorResponseParser.parse(response, AppInjector.json())?.let { error ->
                        SalesIQResponse.error(error, response.code())
                    } ?: SalesIQResponse.failure(Exception(body.toString()))
                }
            }
        }.getOrElse { exception ->
            SalesIQResponse.failure(exception)
        }
    }
}
