/*
 * Tracks crashes through two preference flags: sessionCrashed marks the current session, and
 * startSession moves it into lastSessionCrashed, which the popup reads. Fatal reports and
 * non-fatals share one record format, built by crashRecord.
 */
package com.zoho.apptics.crash

import android.app.Activity
import android.app.AlertDialog
import analytics.PrivacyManager
import com.zenmelin.R
import com.zoho.apptics.core.AppticsModule
import com.zoho.apptics.core.AppticsUtils
import core.CoreSettings
import core.PendingRecords
import org.json.JSONObject

/**
 * Records fatal JavaScript exceptions for upload (CoreManager.flush), with the custom properties set last, while
 * the user allows crash tracking. A session in which one was reported counts as crashed: the next session
 * (CoreManager starts one each time the app comes to the foreground) can tell the user so.
 */
object AppticsCrashTracker {

    @Volatile
    private var customProperties = JSONObject()

    fun sendJsException(javaScriptStack: String?, exceptionMessage: String?) {
        // commit writes synchronously, so the flag is on disk before a fatal exception can end the
        // process; it is set even when crash tracking is not allowed.
        CoreSettings.preferences().edit().putBoolean("sessionCrashed", true).commit()
        if (PrivacyManager.isCrashTrackingAllowed()) {
            PendingRecords.add("crashes", crashRecord(javaScriptStack, exceptionMessage))
        }
    }

    /** Sent with each later crash and non-fatal report. */
    fun setCustomProperties(properties: JSONObject) {
        customProperties = properties
    }

    /** Tells the user the last session crashed, if it did; with [showOnce] the popup is not shown again. */
    fun showLastSessionCrashedPopup(activity: Activity, showOnce: Boolean) {
        val preferences = CoreSettings.preferences()
        if (!preferences.getBoolean("lastSessionCrashed", false)) return
        // Without showOnce the flag stays set, so the popup can appear at each call until the next
        // startSession overwrites it.
        if (showOnce) preferences.edit().putBoolean("lastSessionCrashed", false).apply()
        activity.runOnUiThread {
            AlertDialog.Builder(activity)
                .setTitle(R.string.react_crash_popup_title)
                .setMessage(R.string.react_crash_popup_message)
                .setPositiveButton(R.string.react_ok, null)
                .show()
        }
    }

    /** A new session: the one before crashed if a fatal exception was reported in it. */
    fun startSession() {
        val preferences = CoreSettings.preferences()
        // A crash in session A, then startSession for B: lastSessionCrashed becomes true and
        // sessionCrashed resets to false, so a crash-free B clears the popup at the following
        // start.
        preferences.edit()
            .putBoolean("lastSessionCrashed", preferences.getBoolean("sessionCrashed", false))
            .putBoolean("sessionCrashed", false)
            .apply()
    }

    /**
     * Uses the customProperties object current at build time; a later setCustomProperties replaces
     * the reference and leaves records already built as they were.
     */
    internal fun crashRecord(javaScriptStack: String?, exceptionMessage: String?): JSONObject =
        JSONObject().put("stack", javaScriptStack).put("message", exceptionMessage)
            .put("customproperties", customProperties).put("time", AppticsUtils.timeStamp())
            .put("sessionstarttime", AppticsModule.sessionStartTime).put("userid", PrivacyManager.userIdToSend())
}
