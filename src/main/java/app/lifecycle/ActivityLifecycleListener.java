/*
 * Single-method callback that receives an event together with its activity.
 */
package app.lifecycle;

import android.app.Activity;

/**
 * Registered through AppticsModule.addActivityLifecycleListener.
 */
public interface ActivityLifecycleListener {
    void onActivityEvent(ActivityLifecycleEvent event, Activity activity);
}
