/*
 * Keeps process-wide SDK state in the companion (app context, resumed activity, session start,
 * lifecycle listeners) and hands it to every module subclass. The app context must be set before
 * appContext, components() or executeForDevice are used; until then they throw, while the
 * device-status helpers fall back to defaults. Components are built lazily under the companion's
 * lock and dropped whenever the context is reassigned, so the database, device, user, auth and
 * feedback objects always belong to the current context. Backend requests go through
 * executeForDevice, which resolves the device and wraps the request in the auth protocol;
 * fetchRemoteConfig uses it and posts each result to the instance's LiveData.
 */
package com.zoho.apptics.core

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.os.BatteryManager
import android.view.WindowManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.device.ScreenOrientation
import app.lifecycle.ActivityLifecycleEvent
import app.lifecycle.ActivityLifecycleListener
import database.AppticsDatabaseProvider
import initializer.AppticsInitializer
import device.AppticsDeviceManager
import modules.ModuleCallback
import modules.ModuleConfig
import network.ApiAuthProtocol
import network.ApiClient
import network.ApiError
import network.ApiRequest
import network.ApiRequests
import network.ApiResult
import oblalin.OblaLinHandler
import oblalin.OblaLinWorker
import org.json.JSONObject
import user.AppticsUserManager
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Base of the SDK's modules (in-app feedback, remote config). It gives them the app context and the current
 * activity that core.CoreManager's init tracks, a preferences file per module, the one OblaLinWorker, the
 * module's configuration from the backend, the connectivity check and the device state a feedback report
 * carries. Every hook but [moduleType] is open with a default, as each module overrides only its own.
 */
abstract class AppticsModule {

    /**
     * fetchRemoteConfig sends the lowercased name, so IN_APP_FEEDBACK goes out as
     * "in_app_feedback"; renaming a constant changes what the backend is asked for.
     */
    enum class ModuleType {
        IN_APP_FEEDBACK,
        REMOTE_CONFIG
    }

    abstract val moduleType: ModuleType

    /** Called by CoreManager's init, before [onStart]. */
    open fun onInit() {
    }

    /** Called by CoreManager's init. */
    open fun onStart() {
    }

    /**
     * These hooks default to null and the base class never reads them, so a module overrides only
     * those something else asks it for.
     */
    open val syncState: Any?
        get() = null

    open val disabledStorage: Any?
        get() = null

    open val crashLog: Any?
        get() = null

    open val unusedValue: Any?
        get() = null

    open val feedbackConfig: ModuleConfig?
        get() = null

    open val feedbackCallback: ModuleCallback?
        get() = null

    open val preferences: SharedPreferences?
        get() = null

    /** The application context; set by CoreManager's init. */
    val appContext: Context
        get() = context ?: throw IllegalStateException("CoreManager.initWithApplication has not been called")

    /** The activity last resumed, until it is destroyed. */
    val currentActivity: Activity?
        get() = activity

    /** The module's own preferences file. */
    fun getSharedPreferences(name: String): SharedPreferences =
        appContext.getSharedPreferences(name, Context.MODE_PRIVATE)

    /**
     * The feedback store and sync, built on first use for the app context. Before CoreManager's init (a
     * SendFeedbackWorker in a new process) it is a handler whose ensureInitialized starts the SDK.
     */
    fun getOblaLinHandler(): OblaLinHandler = if (context == null) NotStartedHandler else components().oblaLinWorker

    /** Starts the SDK with the context it is given; the store's calls reach the one built then. */
    private object NotStartedHandler : OblaLinHandler {
        /**
         * A getter, not a stored value: each call looks up components() anew, so it reaches the
         * worker built for whatever context is set at that moment, not one fixed at first use.
         */
        private val worker get() = components().oblaLinWorker

        override fun clearFeedbackById(rowId: Int) = worker.clearFeedbackById(rowId)

        override suspend fun createFeedbackEntry(
            message: String?,
            userKey: String?,
            guestEmail: String?,
            logInfo: java.lang.StringBuilder?,
            diagnostics: java.lang.StringBuilder?,
            attachmentUri: java.util.ArrayList<String>?,
        ) = worker.createFeedbackEntry(message, userKey, guestEmail, logInfo, diagnostics, attachmentUri)

        override suspend fun performSyncById(rowId: Int) = worker.performSyncById(rowId)

        override suspend fun performSyncByIdWithRetry(rowId: Int) = worker.performSyncByIdWithRetry(rowId)

        override fun ensureInitialized(context: Context) {
            // Checked first so that a second call, or one after the app's own start, leaves the
            // running SDK as it is.
            if (!AppticsInitializer.isInitialized()) AppticsInitializer.initialize(context)
        }
    }

    /**
     * Per module instance, so each module's fetched configurations reach only its own observers.
     */
    private val liveConfig = MutableLiveData<JSONObject?>()

    /**
     * The configuration the backend keeps for this app and module [type]; each one fetched is also posted to
     * [liveConfigStore]. Null when the fetch fails.
     */
    suspend fun fetchRemoteConfig(type: ModuleType): JSONObject? {
        // For REMOTE_CONFIG this asks fetchConfig for "remote_config"; executeForDevice supplies
        // the bearer header, app id and package name.
        val result = executeForDevice { authHeader, appId, packageName ->
            ApiRequests.fetchConfig(authHeader, appId, packageName, type.name.lowercase())
        }
        // A failed fetch, including one where the device can't be registered, returns null and
        // leaves the last posted value in place.
        if (!result.isSuccessful) return null
        // postValue rather than setValue, because this coroutine may run off the main thread;
        // observers receive the value on the main thread.
        liveConfig.postValue(result.json)
        return result.json
    }

    /** The configurations fetchRemoteConfig got, latest last. */
    fun liveConfigStore(): LiveData<JSONObject?> = liveConfig

    companion object {
        /** Set by CoreManager's init; the components (OblaLinWorker...) are built anew for another context. */
        @Volatile
        internal var context: Context? = null
            set(value) {
                // Same lock as components(), so a reset can't interleave with a build in progress;
                // the next components() call builds for the new context.
                synchronized(this) {
                    field = value
                    components = null
                }
            }

        @Volatile
        internal var activity: Activity? = null

        /** When the app last came to the foreground (or was initialised), in ms. */
        @Volatile
        var sessionStartTime = 0L
            internal set

        /**
         * Copy-on-write, so listeners can be added or removed, even from inside onActivityEvent,
         * while dispatch iterates over a snapshot.
         */
        private val listeners = CopyOnWriteArrayList<ActivityLifecycleListener>()

        /** The app context's database, device and user stores, the backend client and the feedback worker. */
        private class Components(appContext: Context) {
            val databaseProvider = AppticsDatabaseProvider(appContext)
            val deviceManager = AppticsDeviceManager(appContext, databaseProvider)
            val userManager = AppticsUserManager(databaseProvider)
            val authProtocol = ApiAuthProtocol(deviceManager, userManager, ApiClient())
            val oblaLinWorker = OblaLinWorker(appContext, databaseProvider, deviceManager, userManager, authProtocol)
        }

        private var components: Components? = null

        /** Built on first use for the app context. */
        private fun components(): Components = synchronized(this) {
            // Reuses the cached set, otherwise builds one for the current context and caches it;
            // with no context yet it throws instead of caching anything.
            components ?: Components(context ?: throw IllegalStateException("CoreManager.initWithApplication has not been called"))
                .also { components = it }
        }

        /**
         * Sends the request [build] makes for this device (registered on first use) and its token; fails without
         * a call when the device can't be registered.
         */
        internal suspend fun executeForDevice(build: (authHeader: String, appId: String, packageName: String) -> ApiRequest): ApiResult {
            val components = components()
            // A null device ends here with UNKNOWN_DEVICE and an empty JSON body, so callers see a
            // failed ApiResult rather than an exception.
            val deviceInfo = components.deviceManager.getDeviceInfo()
                ?: return ApiResult(false, JSONObject(), ApiError.UNKNOWN_DEVICE)
            // withAuth hands over the client, a token and the device record; the request is built
            // from the device record it passes, and its fourth argument is ignored.
            return components.authProtocol.withAuth(deviceInfo.rowId, -1) { apiClient, oauthToken, device, _ ->
                apiClient.execute(build("Bearer $oauthToken", device.appId, device.packageName))
            }
        }

        fun addActivityLifecycleListener(listener: ActivityLifecycleListener) {
            listeners.add(listener)
        }

        fun removeActivityLifecycleListener(listener: ActivityLifecycleListener) {
            listeners.remove(listener)
        }

        internal fun dispatch(event: ActivityLifecycleEvent, activity: Activity) {
            // Listeners run in the order they were added, on the caller's thread; one that throws
            // stops the rest from seeing this event.
            for (listener in listeners) listener.onActivityEvent(event, activity)
        }

        private fun connectivityManager(): ConnectivityManager? =
            context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

        @JvmStatic
        fun isNetworkAvailable(): Boolean = connectivityManager()?.activeNetworkInfo?.isConnected == true

        /** The rotation of the default display. */
        fun getScreenOrientation(): ScreenOrientation {
            val windowManager = context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager?
            return ScreenOrientation.fromRotation(windowManager?.defaultDisplay?.rotation ?: 0)
        }

        /** 0 no network, 1 Wi-Fi, 2 mobile data, 3 another type (ethernet, VPN...). */
        fun getNetworkStatus(): Int {
            val info = connectivityManager()?.activeNetworkInfo
            return when {
                // Checked first, so a known but disconnected network counts as 0 whatever its
                // type.
                info == null || !info.isConnected -> 0
                info.type == ConnectivityManager.TYPE_WIFI -> 1
                info.type == ConnectivityManager.TYPE_MOBILE -> 2
                else -> 3
            }
        }

        /** The battery charge in percent, -1 when unknown. */
        fun getBatteryLevel(): Int {
            // Registering a null receiver for the sticky battery broadcast returns its last intent
            // without subscribing; no context also gives -1.
            val battery = context?.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED)) ?: return -1
            val level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
            val scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
            // Scales the raw level to percent with integer division: level 45 on scale 50 gives
            // 90; a missing extra or a zero scale gives -1.
            return if (level < 0 || scale <= 0) -1 else level * 100 / scale
        }

        /** The mobile network's subtype (e.g. "EDGE", "LTE"); empty on Wi-Fi or without a network. */
        fun getEdgeStatus(): String = connectivityManager()?.activeNetworkInfo?.subtypeName ?: ""

        /** The device's total memory, in MB. */
        fun getTotalRam(): String {
            // totalMem stays 0 when there is no context, so the result is then "0 MB".
            val memoryInfo = ActivityManager.MemoryInfo()
            (context?.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?)?.getMemoryInfo(memoryInfo)
            // Bytes to whole MB, rounded down: 4294967296 bytes gives "4096 MB".
            return "${memoryInfo.totalMem / (1024 * 1024)} MB"
        }
    }
}
