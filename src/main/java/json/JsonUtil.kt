/*
 * Creates one Gson on first use and returns it to every caller.
 */
package json

import com.google.gson.Gson

/** The app's one Gson instance. */
object JsonUtil {
    private val instance by lazy { Gson() }

    @JvmStatic
    fun getGson(): Gson = instance
}
