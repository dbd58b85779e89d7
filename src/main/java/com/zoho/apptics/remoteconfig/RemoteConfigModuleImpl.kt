package com.zoho.apptics.remoteconfig

import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.zoho.apptics.core.AppticsModule
import remoteconfigapi.RemoteConfigModule
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import org.json.JSONObject
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.resume

object RemoteConfigModuleImpl: RemoteConfigModule, AppticsModule(){

    override val moduleType: ModuleType
        get() = ModuleType.REMOTE_CONFIG

    override fun onInit() {

    }

    override val syncState: Nothing?
        get() = null

    override val disabledStorage: Nothing?
        get() = null

    override val crashLog: Nothing?
        get() = null

    override val preferences: SharedPreferences?
        get() = getSharedPreferences("rc_settings")

    /**
     * Fetch remote config
     *
     * @return JsonObject? if fetch is success
     */

    override suspend fun fetchConfig(): JSONObject? {
        return withContext(Dispatchers.IO){
            fetchRemoteConfig(moduleType)
        }
    }

    override suspend fun fetchLiveConfig(): JSONObject? {
        return withContext(Dispatchers.IO){
            awaitLiveData(liveConfigStore())
        }
    }


    override var scope: CoroutineScope? = null

    // Suspends until the LiveData emits its next value, observing on the main thread.
    private suspend fun awaitLiveData(data: LiveData<JSONObject?>): JSONObject? {
        return withContext(Dispatchers.Main) {
            suspendCancellableCoroutine { continuation ->
                val observer = object : Observer<JSONObject?> {
                    override fun onChanged(value: JSONObject?) {
                        continuation.resume(value)
                        // Detaching after the first value stops a later emission from resuming the
                        // continuation twice, which would throw.
                        data.removeObserver(this)
                    }
                }
                // observeForever must run on the main thread, hence the switch to
                // Dispatchers.Main. If the LiveData already holds a value, it is delivered at
                // once.
                data.observeForever(observer)
                // Without this, a cancelled caller would leave the observer attached, keeping it
                // and the continuation reachable. The caller may be cancelled from any thread, and
                // removeObserver must run on the main thread.
                continuation.invokeOnCancellation {
                    Handler(Looper.getMainLooper()).post { data.removeObserver(observer) }
                }
            }
        }
    }
}
