/*
 * Requests a runtime permission without a caller activity, using the tracked foreground one.
 */
package com.zoho.livechat.android.utils

import androidx.core.app.ActivityCompat
import utils.ActivityTracker

object PermissionUtil {
    /** Asks for the permission through the activity in the foreground. */
    fun handlePermission(permission: String) {
        // No tracked activity means no request.
        ActivityTracker.currentActivity()?.let { ActivityCompat.requestPermissions(it, arrayOf(permission), 0) }
    }
}
