/*
 * Wires the SDK into the app's process. initWithApplication must run first, because it sets
 * AppticsModule.context, which PendingRecords, CoreSettings and the modules read. After that,
 * ActivityTracker keeps a set of started activities so that Android's per-activity callbacks
 * become app-level foreground and background events. It also holds the resumed activity in
 * AppticsModule.activity. flush() runs on the IO dispatcher under a mutex: it reads each kind of
 * queued record from PendingRecords, uploads it, and removes only what was sent.
 */
package core

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.work.Configuration
import androidx.work.WorkManager
import app.lifecycle.ActivityLifecycleEvent
import com.zoho.apptics.core.AppticsModule
import com.zoho.apptics.core.AppticsUtils
import com.zoho.apptics.crash.AppticsCrashTracker
import com.zoho.apptics.feedback.AppticsFeedbackModuleImpl
import com.zoho.apptics.remoteconfig.RemoteConfigModuleImpl
import feedbackinit.FeedbackComponents
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import network.ApiRequests
import org.json.JSONObject

/**
 * The SDK's start: sets the modules' app context, tracks the current activity and the app's foreground state
 * (ActivityLifecycleEvent ON_START when the app comes to the foreground, ON_STOP when it goes to the background),
 * initialises WorkManager unless the app's start-up already did (WorkManager's manifest provider), registers the
 * shake observer and starts the modules. A session starts when the app comes to the foreground. flush() sends the queued records to the backend.
 */
object CoreManager {

    /** The application the SDK was started for. */
    @Volatile
    private var application: Application? = null

    /**
     * True once initWithApplication has run; the only assignment to application is a non-null
     * value, so it stays true.
     */
    val isInitialized: Boolean
        get() = application != null

    /** The SDK's modules, started by the init. */
    private val modules: List<AppticsModule>
        get() = listOf(AppticsFeedbackModuleImpl.INSTANCE, RemoteConfigModuleImpl)

    /**
     * Activities between onActivityStarted and onActivityStopped. Being a set, a second start of
     * the same activity is not counted twice. Every access locks the set itself.
     */
    private val startedActivities = LinkedHashSet<Activity>()

    /**
     * For an activity already on screen, replaying the tracker callbacks puts it into the set,
     * fires the foreground start and makes it the current activity.
     */
    fun initWithActivity(activity: Activity) {
        initWithApplication(activity.application)
        // The activity is already on screen, so its start and resume were not seen.
        ActivityTracker.onActivityStarted(activity)
        ActivityTracker.onActivityResumed(activity)
    }

    /** Starts the SDK for [application]; a second call for the same application object does nothing. */
    @Synchronized
    fun initWithApplication(application: Application) {
        // Compared by identity, so only the very same application object returns early.
        if (application === this.application) return
        this.application = application
        // Drops activities of an earlier application so the foreground count starts from zero.
        synchronized(startedActivities) { startedActivities.clear() }
        AppticsModule.context = application
        // Set at init, then reset each time the app returns to the foreground.
        AppticsModule.sessionStartTime = AppticsUtils.timeStamp()
        application.registerActivityLifecycleCallbacks(ActivityTracker)
        // WorkManager.initialize throws if WorkManager is already initialized, hence the check.
        if (!WorkManager.isInitialized()) WorkManager.initialize(application, Configuration.Builder().build())
        FeedbackComponents.registerShakeObserver()
        // Each module gets onInit then onStart, in list order: feedback before remote config.
        for (module in modules) {
            module.onInit()
            module.onStart()
        }
    }

    /**
     * Keeps two flushes from sending the same records: the second waits until the first has
     * removed what it sent.
     */
    private val flushLock = Mutex()

    /**
     * Sends the queued events, crashes, non-fatals and logs to the backend, a request per kind; the records sent
     * leave the queue, those of a failed request stay for the next flush.
     */
    fun flush(): Job = CoroutineScope(Dispatchers.IO).launch {
        flushLock.withLock {
            for (kind in PendingRecords.kinds) {
                // Records added while a request is in flight are appended after these. Removing
                // the first records.length() therefore keeps them: with 3 read and 1 added,
                // remove(kind, 3) leaves the new one.
                val records = PendingRecords.get(kind)
                // An empty kind makes no request.
                if (records.length() == 0) continue
                // The body is one JSON object with the kind as its key, for example
                // {"logs":[...]}.
                val result = AppticsModule.executeForDevice { authHeader, appId, packageName ->
                    ApiRequests.uploadRecords(authHeader, appId, packageName, kind, JSONObject().put(kind, records).toString())
                }
                // On failure nothing is removed, so the same records are sent again on the next
                // flush.
                if (result.isSuccessful) PendingRecords.remove(kind, records.length())
            }
        }
    }

    private object ActivityTracker : Application.ActivityLifecycleCallbacks {
        override fun onActivityStarted(activity: Activity) {
            // Only the first activity into an empty set counts as a return to the foreground;
            // re-adding an activity already started returns false.
            val cameToForeground = synchronized(startedActivities) {
                val wasEmpty = startedActivities.isEmpty()
                startedActivities.add(activity) && wasEmpty
            }
            if (cameToForeground) {
                // A new session begins: its start time is reset and the crash tracker is told.
                AppticsModule.sessionStartTime = AppticsUtils.timeStamp()
                AppticsCrashTracker.startSession()
                AppticsModule.dispatch(ActivityLifecycleEvent.ON_START, activity)
            }
        }

        override fun onActivityStopped(activity: Activity) {
            // Switching from one activity to another starts the next before stopping the last, so the
            // count reaches 0 only when the app goes to the background.
            val wentToBackground = synchronized(startedActivities) {
                // remove is false for an activity never seen as started, such as one started
                // before init, so such an activity cannot fire ON_STOP.
                startedActivities.remove(activity) && startedActivities.isEmpty()
            }
            if (wentToBackground) {
                AppticsModule.dispatch(ActivityLifecycleEvent.ON_STOP, activity)
            }
        }

        override fun onActivityResumed(activity: Activity) {
            // The most recently resumed activity is taken as the current one.
            AppticsModule.activity = activity
        }

        override fun onActivityDestroyed(activity: Activity) {
            // Cleared only while it is still the current one, so destroying an older activity in
            // the back stack leaves the newer one in place.
            if (AppticsModule.activity === activity) AppticsModule.activity = null
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        }

        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }
    }
}
