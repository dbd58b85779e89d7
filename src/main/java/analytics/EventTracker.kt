/*
 * Builds each record as JSON and passes it to one private record step. That step drops the record
 * unless usage tracking is allowed; otherwise it stamps it and queues it in PendingRecords under
 * "events".
 */
package analytics

import com.zoho.apptics.core.AppticsModule
import com.zoho.apptics.core.AppticsUtils
import core.PendingRecords
import org.json.JSONObject

/**
 * Records usage (predefined and custom events, screen views) while the user allows it, with the time,
 * the session's start and the user id when allowed; CoreManager.flush uploads them.
 */
object EventTracker {

    fun trackEvent(event: PredefinedEvent) {
        record("event", JSONObject().put("name", event.name).put("category", event.category).put("predefined", true))
    }

    fun trackCustomEvent(eventName: String, category: String?, properties: JSONObject) {
        record("event", JSONObject().put("name", eventName).put("category", category).put("predefined", false)
            .put("properties", properties))
    }

    /** A screen shown from [startTime] to [endTime] (ms). */
    fun trackScreen(screenName: String, startTime: Long, endTime: Long) {
        // The duration is endTime minus startTime: 1000 to 4500 gives 3500.
        record("screen", JSONObject().put("name", screenName).put("starttime", startTime).put("duration", endTime - startTime))
    }

    private fun record(type: String, record: JSONObject) {
        if (!PrivacyManager.isUsageTrackingAllowed()) return
        // userid is null unless the TrackingStatus allows personal data, and org.json's put with a
        // null value leaves the key out.
        record.put("type", type).put("time", AppticsUtils.timeStamp()).put("sessionstarttime", AppticsModule.sessionStartTime)
            .put("userid", PrivacyManager.userIdToSend())
        PendingRecords.add("events", record)
    }
}
