/*
 * Declares two suspending Retrofit calls whose endpoint path is put unescaped under the base URL.
 * One form-encodes a single params field, the other sends one multipart file part, and both decode
 * the reply into ApiResponseBody.
 */
package api

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

/** The chat server's API: each call posts its parameters (JSON) to an endpoint under the base URL. */
interface ApiService {
    @FormUrlEncoded
    @POST("{endpoint}")
    suspend fun fetch(
        @Path(value = "endpoint", encoded = true) endpoint: String,
        @Field("params") params: String
    ): Response<ApiResponseBody>

    @Multipart
    @POST("{endpoint}")
    suspend fun upload(
        @Path(value = "endpoint", encoded = true) endpoint: String,
        @Part file: MultipartBody.Part
    ): Response<ApiResponseBody>
}

/** The body of the server's reply: its data and whether more (older or newer) data is available. */
data class ApiResponseBody(
    @SerializedName("data") val data: JsonElement?,
    @SerializedName("more_data_available") val moreDataAvailable: Boolean?
)
