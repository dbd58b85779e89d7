/*
 * Combines a global on/off flag with the TrackingStatus, which is read from TrackingStatusManager
 * on each call. The usage and crash checks need both the flag and a status in the matching set,
 * while the user-id check looks only at the status. Both dialogs only write a new status through
 * TrackingStatusManager. They are posted with runOnUiThread, which runs them at once when already
 * on the UI thread.
 */
package analytics

import android.app.Activity
import android.app.AlertDialog
import com.zenmelin.R
import core.TrackingStatus
import core.TrackingStatusManager
import core.UserManager

/**
 * The tracking switch the SDK's start turns on, and what the user's TrackingStatus lets the trackers record:
 * usage (events, screens, sessions), crashes (crashes and non-fatals) and the user id with them. Its settings
 * and review dialogs set the TrackingStatus; they may be called off the UI thread.
 */
object PrivacyManager {

    /**
     * Volatile, so a change made on one thread is seen by trackers running on others.
     */
    @Volatile
    private var trackingEnabled = false

    /**
     * NO_TRACKING is in none of the three sets, so it blocks usage, crashes and the user id alike.
     */
    private val usageStatuses = setOf(
        TrackingStatus.USAGE_AND_CRASH_TRACKING_WITH_PII, TrackingStatus.USAGE_AND_CRASH_TRACKING_WITHOUT_PII,
        TrackingStatus.ONLY_USAGE_TRACKING_WITH_PII, TrackingStatus.ONLY_USAGE_TRACKING_WITHOUT_PII,
    )

    private val crashStatuses = setOf(
        TrackingStatus.USAGE_AND_CRASH_TRACKING_WITH_PII, TrackingStatus.USAGE_AND_CRASH_TRACKING_WITHOUT_PII,
        TrackingStatus.ONLY_CRASH_TRACKING_WITH_PII, TrackingStatus.ONLY_CRASH_TRACKING_WITHOUT_PII,
    )

    /**
     * Only these WITH_PII statuses let the user id be sent.
     */
    private val personalDataStatuses = setOf(
        TrackingStatus.USAGE_AND_CRASH_TRACKING_WITH_PII, TrackingStatus.ONLY_USAGE_TRACKING_WITH_PII,
        TrackingStatus.ONLY_CRASH_TRACKING_WITH_PII,
    )

    fun setTrackingEnabled(enabled: Boolean) {
        trackingEnabled = enabled
    }

    fun isUsageTrackingAllowed(): Boolean = trackingEnabled && TrackingStatusManager.getState() in usageStatuses

    fun isCrashTrackingAllowed(): Boolean = trackingEnabled && TrackingStatusManager.getState() in crashStatuses

    /** The current user id, when the TrackingStatus lets it go with what is recorded; else null. */
    fun userIdToSend(): String? =
        if (TrackingStatusManager.getState() in personalDataStatuses) UserManager.currentUser else null

    /** The privacy settings: a list of the tracking choices, the current one checked; picking one sets it. */
    fun openSettings(activity: Activity) {
        activity.runOnUiThread {
            // Dialog positions map to TrackingStatus.values() by index, and the current status's
            // ordinal picks the checked row, so the string array must list the statuses in enum
            // order.
            val statuses = TrackingStatus.values()
            AlertDialog.Builder(activity)
                .setTitle(R.string.react_privacy_settings_title)
                .setSingleChoiceItems(R.array.react_tracking_statuses, TrackingStatusManager.getState().ordinal) { dialog, which ->
                    TrackingStatusManager.setStatus(statuses[which])
                    // Dismissed after the choice, because a single-choice list stays open on its
                    // own.
                    dialog.dismiss()
                }
                .setNegativeButton(R.string.react_cancel, null)
                .show()
        }
    }

    /** Asks the user to share usage and crash reports with the user id, anonymously, or not at all. */
    @JvmStatic
    fun showPrivacyReview(activity: Activity) {
        activity.runOnUiThread {
            // Each button sets one status; closing the dialog any other way leaves the status
            // unchanged.
            AlertDialog.Builder(activity)
                .setTitle(R.string.react_privacy_review_title)
                .setMessage(R.string.react_privacy_review_message)
                .setPositiveButton(R.string.react_privacy_review_with_user_id) { _, _ ->
                    TrackingStatusManager.setStatus(TrackingStatus.USAGE_AND_CRASH_TRACKING_WITH_PII)
                }
                .setNeutralButton(R.string.react_privacy_review_anonymously) { _, _ ->
                    TrackingStatusManager.setStatus(TrackingStatus.USAGE_AND_CRASH_TRACKING_WITHOUT_PII)
                }
                .setNegativeButton(R.string.react_privacy_review_deny) { _, _ ->
                    TrackingStatusManager.setStatus(TrackingStatus.NO_TRACKING)
                }
                .show()
        }
    }
}
