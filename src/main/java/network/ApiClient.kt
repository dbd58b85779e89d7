/*
 * Turns an ApiRequest into an OkHttp call on the IO dispatcher and folds every outcome into an
 * ApiResult, so I/O failures reach callers as error values instead of exceptions.
 */
package network

import config.ServerConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.net.UnknownHostException

/** Sends requests to config.ServerConfig.baseUrl over HTTP. */
class ApiClient(private val httpClient: OkHttpClient = OkHttpClient()) {

    suspend fun execute(request: ApiRequest): ApiResult = withContext(Dispatchers.IO) {
        // Path segments are added already encoded, so a path like api/v1/feedback/12/attachments
        // keeps its slashes as separators.
        val url = HttpUrl.get(ServerConfig.baseUrl).newBuilder().addEncodedPathSegments(request.path)
        for ((name, value) in request.query) if (value != null) url.addQueryParameter(name, value)
        val filePart = request.filePart
        val body = if (filePart != null) {
            MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart(filePart.name, filePart.fileName,
                    RequestBody.create(MediaType.get(filePart.mimeType), filePart.file))
                .build()
        } else if (request.method != "GET") {
            // Non-GET requests always carry a body, an empty text one when none is given, because
            // OkHttp rejects a POST without a body.
            RequestBody.create(MediaType.get("text/plain; charset=utf-8"), request.body ?: "")
        } else {
            null
        }
        val httpRequest = Request.Builder().url(url.build()).method(request.method, body)
        for ((name, value) in request.headers) httpRequest.header(name, value)
        try {
            httpClient.newCall(httpRequest.build()).execute().use { response ->
                val text = response.body()?.string().orEmpty()
                // A reply that is not a JSON object, e.g. an empty body, becomes an empty object
                // instead of an error.
                val json = try {
                    JSONObject(text)
                } catch (e: JSONException) {
                    JSONObject()
                }
                ApiResult(response.isSuccessful, json, if (response.isSuccessful) ApiError.NONE else ApiError.SERVER)
            }
        } catch (e: UnknownHostException) {
            // This catch must stay before the IOException one; UnknownHostException is a subclass
            // and would otherwise be reported as NETWORK.
            ApiResult(false, JSONObject(), ApiError.UNKNOWN_HOST)
        } catch (e: IOException) {
            ApiResult(false, JSONObject(), ApiError.NETWORK)
        }
    }
}
