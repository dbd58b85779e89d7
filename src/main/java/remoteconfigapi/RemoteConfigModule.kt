package remoteconfigapi

import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

/** The remote config module's side that remoteconfig.RemoteConfig talks to. */
interface RemoteConfigModule {

    /** The app's remote config from the backend; null when the fetch fails. */
    suspend fun fetchConfig(): JSONObject?

    /** The next remote config fetched (at once, if one was already). */
    suspend fun fetchLiveConfig(): JSONObject?

    var scope: CoroutineScope?
}
