/*
 * Resolves a named value from the remote config JSON on every call. It fetches or loads the config
 * and picks the channel. A matching condition then stands in for the channel, and a localized
 * string is preferred over the plain value. Custom condition values set by the app live in a
 * concurrent map shared across threads and feed that condition match.
 */
package remoteconfig

import com.zoho.apptics.remoteconfig.RemoteConfigModuleImpl
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

/**
 * The app's remote config values. The config (fetched through RemoteConfigModuleImpl; the last one fetched is
 * kept for when a fetch fails) holds per name a "production" and a "development" channel, each with a "value",
 * "locales" (language tag or language -> value) and "conditions": [{"when": {condition: value}, "value": ...,
 * "locales": ...}]. The first condition whose custom condition values all match replaces the channel's own value.
 */
object RemoteConfig {

    /**
     * Keyed by condition name; it is read on whatever thread calls getValue.
     */
    private val conditionValues = ConcurrentHashMap<String, String>()

    /** A null value clears the condition. */
    fun setCustomConditionValue(conditionName: String?, value: String?) {
        if (conditionName == null) return
        if (value == null) conditionValues.remove(conditionName) else conditionValues[conditionName] = value
    }

    /**
     * The value of [configName] in the development or production channel, in the device's language when
     * [isLocalizationsEnabled] and the config has it; null when there is none. Blocks while it fetches.
     */
    fun getValue(configName: String?, isDevelopmentChannel: Boolean, isLocalizationsEnabled: Boolean): String? {
        val channel = currentConfig()?.optJSONObject(configName)
            ?.optJSONObject(if (isDevelopmentChannel) "development" else "production") ?: return null
        val variant = matchingCondition(channel) ?: channel
        val locales = variant.optJSONObject("locales")
        if (isLocalizationsEnabled && locales != null) {
            val locale = Locale.getDefault()
            // The full tag is tried first, e.g. "en-US" before "en".
            for (tag in listOf(locale.toLanguageTag(), locale.language)) {
                if (locales.has(tag)) return locales.getString(tag)
            }
        }
        // A variant without a value gives null even when the channel's own value exists, since a
        // matching condition replaces the channel entirely.
        return if (variant.has("value")) variant.getString("value") else null
    }

    private fun matchingCondition(channel: JSONObject): JSONObject? {
        val conditions = channel.optJSONArray("conditions") ?: return null
        for (i in 0 until conditions.length()) {
            val condition = conditions.getJSONObject(i)
            val expected = condition.optJSONObject("when") ?: continue
            // Every key in when must equal the set value; a condition name that was never set does
            // not match, and an empty when matches at once.
            if (expected.keys().asSequence().all { conditionValues[it] == expected.getString(it) }) return condition
        }
        return null
    }

    /** The config fetched now and kept in the module's preferences, or the one kept when the fetch fails. */
    private fun currentConfig(): JSONObject? {
        val preferences = RemoteConfigModuleImpl.preferences ?: return null
        // runBlocking holds the calling thread for the whole fetch, on every getValue call.
        val fetched = runBlocking { RemoteConfigModuleImpl.fetchConfig() }
        if (fetched != null) {
            preferences.edit().putString("config", fetched.toString()).apply()
            return fetched
        }
        return preferences.getString("config", null)?.let { JSONObject(it) }
    }
}
