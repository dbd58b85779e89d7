package core

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.work.Configuration
import androidx.work.WorkManager
import app.lifecycle.ActivityLifecycleEvent
import com.zoho.apptics.core.AppticsModule
import com.zoho.apptics.core.AppticsUtils
import com.zoho.apptics.feedback.AppticsFeedbackModuleImpl
import feedbackinit.FeedbackComponents

/**
 * The SDK's start: sets the modules' app context, tracks the current activity and the app's foreground state
 * (ActivityLifecycleEvent ON_START when the app comes to the foreground, ON_STOP when it goes to the background),
 * initialises WorkManager unless the app's start-up already did (WorkManager's manifest provider), registers the
 * shake observer and starts the modules.
 */
object CoreManager {

    /** The application the SDK was started for. */
    @Volatile
    private var application: Application? = null

    val isInitialized: Boolean
        get() = application != null

    /** The SDK's modules, started by the init. */
    private val modules: List<AppticsModule>
        get() = listOf(AppticsFeedbackModuleImpl.INSTANCE)

    private val startedActivities = LinkedHashSet<Activity>()

    fun initWithActivity(activity: Activity) {
        initWithApplication(activity.application)
        // The activity is already on screen, so its start and resume were not seen.
        ActivityTracker.onActivityStarted(activity)
        ActivityTracker.onActivityResumed(activity)
    }

    /** Starts the SDK for [application]; a second call for the same application object does nothing. */
    @Synchronized
    fun initWithApplication(application: Application) {
        if (application === this.application) return
        this.application = application
        synchronized(startedActivities) { startedActivities.clear() }
        AppticsModule.context = application
        AppticsModule.sessionStartTime = AppticsUtils.timeStamp()
        application.registerActivityLifecycleCallbacks(ActivityTracker)
        if (!WorkManager.isInitialized()) WorkManager.initialize(application, Configuration.Builder().build())
        FeedbackComponents.registerShakeObserver()
        for (module in modules) {
            module.onInit()
            module.onStart()
        }
    }

    fun flush(): Unit = TODO("#5")

    private object ActivityTracker : Application.ActivityLifecycleCallbacks {
        override fun onActivityStarted(activity: Activity) {
            val cameToForeground = synchronized(startedActivities) {
                val wasEmpty = startedActivities.isEmpty()
                startedActivities.add(activity) && wasEmpty
            }
            if (cameToForeground) {
                AppticsModule.sessionStartTime = AppticsUtils.timeStamp()
                AppticsModule.dispatch(ActivityLifecycleEvent.ON_START, activity)
            }
        }

        override fun onActivityStopped(activity: Activity) {
            // Switching from one activity to another starts the next before stopping the last, so the
            // count reaches 0 only when the app goes to the background.
            val wentToBackground = synchronized(startedActivities) {
                startedActivities.remove(activity) && startedActivities.isEmpty()
            }
            if (wentToBackground) AppticsModule.dispatch(ActivityLifecycleEvent.ON_STOP, activity)
        }

        override fun onActivityResumed(activity: Activity) {
            AppticsModule.activity = activity
        }

        override fun onActivityDestroyed(activity: Activity) {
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
