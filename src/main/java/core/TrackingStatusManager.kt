/*
 * Reads and writes the consent number under the trackingStatus key, converting with
 * TrackingStatus.value. CoreSettings opens the core_settings file that UserManager also uses, and
 * throws until the init has set the context.
 */
package core

import com.zoho.apptics.core.AppticsModule

/**
 * Keeps the current TrackingStatus in the "core_settings" preferences. Before any choice the SDK tracks usage
 * and crashes without the user id (USAGE_AND_CRASH_TRACKING_WITHOUT_PII).
 */
object TrackingStatusManager {

    fun getState(): TrackingStatus {
        val value = CoreSettings.preferences().getInt("trackingStatus", TrackingStatus.USAGE_AND_CRASH_TRACKING_WITHOUT_PII.value)
        // For example, a stored 4 gives ONLY_USAGE_TRACKING_WITHOUT_PII.
        return TrackingStatus.values().first { it.value == value }
    }

    fun setStatus(status: TrackingStatus) {
        // apply writes to disk in the background, but a getState right after already sees the new
        // value in memory.
        CoreSettings.preferences().edit().putInt("trackingStatus", status.value).apply()
    }
}

/** The core's preferences file. */
internal object CoreSettings {
    fun preferences() = AppticsModule.context?.getSharedPreferences("core_settings", android.content.Context.MODE_PRIVATE)
        ?: throw IllegalStateException("CoreManager.initWithApplication has not been called")
}
