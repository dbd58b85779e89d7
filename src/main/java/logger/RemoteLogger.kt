/*
 * Queues log records in PendingRecords under "logs", but only while a preferences flag is set.
 * enable and disable write that flag, and each log call reads it again.
 */
package logger

import com.zoho.apptics.core.AppticsUtils
import core.CoreSettings
import core.PendingRecords
import org.json.JSONObject

/**
 * Keeps the app's log lines for upload (CoreManager.flush) while enabled; off until enabled, the switch kept in
 * the "core_settings" preferences. Levels: 1 log, 2 debug, 3 info, 4 warn, 5 error.
 */
object RemoteLogger {

    @JvmStatic
    fun enable() {
        CoreSettings.preferences().edit().putBoolean("remoteLoggerEnabled", true).apply()
    }

    @JvmStatic
    fun disable() {
        CoreSettings.preferences().edit().putBoolean("remoteLoggerEnabled", false).apply()
    }

    @JvmStatic
    fun isEnabled(): Boolean = CoreSettings.preferences().getBoolean("remoteLoggerEnabled", false)

    fun logWithFileName(level: Int, message: String?, fileName: String?, lineNumber: String?, functionName: String?) {
        if (!isEnabled()) return
        // org.json drops a key whose value is null, so a missing file name, line or function
        // leaves that field out of the record.
        PendingRecords.add("logs", JSONObject().put("level", level).put("message", message).put("filename", fileName)
            .put("linenumber", lineNumber).put("functionname", functionName).put("time", AppticsUtils.timeStamp()))
    }
}
