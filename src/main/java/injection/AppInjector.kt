/*
 * Caches one Retrofit container with its service instances. A new container is built whenever
 * ServerConfig.baseUrl differs from the cached one's, so services follow a changed server.
 */
package injection

import com.google.gson.Gson
import config.ServerConfig
import json.JsonUtil
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.ConcurrentHashMap

/** Builds and keeps the network services, for the base URL config.ServerConfig holds at the time. */
object AppInjector {

    class Container(val baseUrl: String) {
        private val retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create(json()))
            .build()
        private val services = ConcurrentHashMap<Class<*>, Any>()

        @Suppress("UNCHECKED_CAST")
        fun <T> get(type: Class<T>): T = services.getOrPut(type) { retrofit.create(type) } as T
    }

    @Volatile
    private var container: Container? = null

    fun container(): Container = container?.takeIf { it.baseUrl == ServerConfig.baseUrl }
        ?: Container(ServerConfig.baseUrl).also { container = it }

    fun json(): Gson = JsonUtil.getGson()
}
