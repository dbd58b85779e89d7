package oblalin

import android.content.Context
import androidx.work.ListenableWorker

/** The feedback store and its sync to the backend (implemented by OblaLinWorker). */
interface OblaLinHandler {

    /** Deletes the feedback row and its attachments, without waiting. */
    fun clearFeedbackById(rowId: Int)

    /**
     * Stores a feedback: its feedInfo JSON [message], the user id [userKey], the sender's email [guestEmail]
     * (which OblaLinWorker keeps as the entity's guestEmail), the logs and diagnostics (written as
     * gzip files) and the image uris. Returns the row id, or -1.
     */
    suspend fun createFeedbackEntry(
        message: String?,
        userKey: String?,
        guestEmail: String?,
        logInfo: java.lang.StringBuilder?,
        diagnostics: java.lang.StringBuilder?,
        attachmentUri: java.util.ArrayList<String>?,
    ): Int

    /** Uploads the feedback and its attachments for WorkManager (success, retry or failure). */
    suspend fun performSyncById(rowId: Int): ListenableWorker.Result

    /** Uploads the feedback and its attachments for the foreground service. */
    suspend fun performSyncByIdWithRetry(rowId: Int): SyncResult

    /** Starts the SDK when this process hasn't yet. */
    fun ensureInitialized(context: Context)
}
