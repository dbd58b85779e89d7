/*
 * Ties shake detection to activity lifecycle events by forwarding them to a ShakeSensorRegistrar.
 */
package app.feedback;

import android.app.Activity;

import app.lifecycle.ActivityLifecycleEvent;
import app.lifecycle.ActivityLifecycleListener;

public final class ShakeLifecycleObserver implements ActivityLifecycleListener {
    private final ShakeSensorRegistrar shakeSensorRegistrar;

    public ShakeLifecycleObserver(ShakeSensorRegistrar shakeSensorRegistrar) {
        this.shakeSensorRegistrar = shakeSensorRegistrar;
    }

    @Override
    public void onActivityEvent(ActivityLifecycleEvent event, Activity activity) {
        // Registers the sensor on ON_START and unregisters on ON_STOP; every other event is
        // ignored, so listening follows the started state of the activities reported.
        switch (event) {
            case ON_START:
                this.shakeSensorRegistrar.registerSensor();
                break;
            case ON_STOP:
                this.shakeSensorRegistrar.unregisterSensor();
                break;
            default:
                break;
        }
    }
}
