/*
 * Queues handled exceptions under "nonfatals" in the crash record format; unlike sendJsException
 * it never touches the session's crashed flag.
 */
package com.zoho.apptics.crash

import analytics.PrivacyManager
import core.PendingRecords

/** Records handled JavaScript exceptions for upload (CoreManager.flush) while the user allows crash tracking. */
object AppticsNonFatals {

    fun sendNonFatalJsException(javaScriptStack: String?, exceptionMessage: String?) {
        if (PrivacyManager.isCrashTrackingAllowed()) {
            PendingRecords.add("nonfatals", AppticsCrashTracker.crashRecord(javaScriptStack, exceptionMessage))
        }
    }
}
