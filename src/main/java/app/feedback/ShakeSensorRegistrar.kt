/*
 * Attaches the shake detector to the default accelerometer at normal delay, but only while the
 * shake preference is on, and detaches it on request.
 */
package app.feedback

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import app.debuglog.DebugLogger

class ShakeSensorRegistrar(private val context: Context, private val shakeDetector: ShakeDetector) {

    private var sensorManager: SensorManager? = null

    fun registerSensor() {
        if (FeedbackManager.isShakeForFeedbackEnabled()) {
            // The SensorManager is fetched once and reused; before any registration, unregistering
            // does nothing except log.
            sensorManager = sensorManager ?: context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
            sensorManager?.registerListener(shakeDetector, sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL)
            DebugLogger.debug("AppticsFeedback - Registered SensorManager.")
        }
    }

    fun unregisterSensor() {
        sensorManager?.unregisterListener(shakeDetector)
        DebugLogger.debug("AppticsFeedback - Unregistered SensorManager.")
    }

}
