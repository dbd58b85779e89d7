package app.request

import api.ApiService
import com.zoho.livechat.android.modules.common.data.remote.responses.SalesIQResponse
import com.zoho.livechat.android.modules.common.data.remote.responses.a_2
import injection.AppInjector

class ResponseFetcher {
    private val service by lazy { AppInjector.container().get(ApiService::class.java) }

    suspend fun fetchResponse(endpoint: String, params: String): SalesIQResponse {
        // Any exception thrown while fetching or mapping is returned as SalesIQResponse.b instead
        // of propagating to the caller.
        return runCatching {
            val response = service.fetch(endpoint, params)
            if (!response.e()) {
                // Without response.d() there is nothing to parse an error from, so a bare
                // Exception is returned.
                val errorBody = response.d() ?: return SalesIQResponse.b(Exception())
                a_2.a(response, AppInjector.json())?.let {
                    SalesIQResponse.a(it, response.b())
                } ?: SalesIQResponse.b(Exception(errorBody.toString()))
            } else {
                // A missing body is not a failure: it yields SalesIQResponse.e with response.b().
                val body = response.a() ?: return SalesIQResponse.e(null, response.b())
                // If building the data result throws, it falls back to parsing an error, then to
                // an Exception carrying the body text.
                runCatching {
                    body.data?.let {
                        SalesIQResponse.d(
                            it,
                            response.b(),
                            body.moreDataAvailable,
                            ul.f0_2.o(response.g().S())
                        )
                    } ?: SalesIQResponse.e(null, response.b())
                }.getOrElse {
                    a_2.a(response, AppInjector.json())?.let { error ->
                        SalesIQResponse.a(error, response.b())
                    } ?: SalesIQResponse.b(Exception(body.toString()))
                }
            }
        }.getOrElse { exception ->
            SalesIQResponse.b(exception)
        }
    }
}
