/*
 * Stores user feedback and its attachments in a local database, then uploads them to the server in
 * stages. createFeedbackEntry builds a feedback row from the cached or freshly fetched device row
 * and an optional user. It inserts that row, then writes log and diagnostics text as gzip files in
 * the cache directory and records them with the image paths as attachment rows. The sync methods
 * load a row by id and upload the feedback body once to get a server feed id, which they store on
 * the row. They then upload each remaining attachment, deleting it on success, and delete the
 * feedback row once none remain. performSyncById reports WorkManager Result values and deletes a
 * row after three failed body uploads, while performSyncByIdWithRetry reports SyncResult and keeps
 * no such count.
 */
package oblalin

import android.content.Context
import androidx.work.ListenableWorker.Result
import com.zoho.apptics.core.AppticsUtils
import com.zoho.apptics.core.feedback.AttachmentEntity
import com.zoho.apptics.core.feedback.FeedbackEntity
import database.AppticsDatabaseProvider
import app.debuglog.DebugLogger
import device.AppticsDeviceManager
import initializer.AppticsInitializer
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import network.ApiAuthProtocol
import network.ApiRequest
import network.ApiRequests
import network.ApiResult
import org.json.JSONObject
import user.AppticsUserManager
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URI
import java.util.zip.GZIPOutputStream

public class OblaLinWorker(
    private val context: Context,
    private val appticsDB: AppticsDatabaseProvider,
    private val appticsDeviceManager: AppticsDeviceManager,
    private val appticsUserManager: AppticsUserManager,
    private val appticsAuthProtocol: ApiAuthProtocol,
    private var workerDispatcher: CoroutineDispatcher = Dispatchers.IO
) : OblaLinHandler {

    /**
     * The deletion runs in a coroutine launched on workerDispatcher, so this returns before the
     * rows are gone. Attachment rows are removed before their feedback row.
     */
    override fun clearFeedbackById(rowId: Int) {
        CoroutineScope(workerDispatcher).launch {
            AppticsUtils.withDb(appticsDB) { db ->
                db.attachmentDao().deleteByFeedbackId(rowId)
                db.feedbackDao().deleteById(rowId)
                DebugLogger.debug("Feedback and Attachment tables have been cleared from the foreground service.")
            }
        }
    }

    /**
     * Returns the new feedback row id, or -1 when no device row can be found or the insert yields
     * null. Attachments are created only after the insert because they need the new id.
     * attachmentUri must not be null, since createAttachmentEntities dereferences it with !!; pass
     * an empty list when there are no images.
     */
    override suspend fun createFeedbackEntry(
        message: String?,
        userKey: String?,
        guestEmail: String?,
        logInfo: java.lang.StringBuilder?,
        diagnostics: java.lang.StringBuilder?,
        attachmentUri: java.util.ArrayList<String>?,
    ): Int {
        return withContext(Dispatchers.IO) {
            // buildFeedbackEntity returns null only when neither a cached nor a fetched device row
            // exists, and that case maps to -1.
            val feedbackEntity = buildFeedbackEntity(message, userKey, guestEmail) ?: return@withContext -1
            // The block's value is cast to Long?, so a null result from withDb also returns -1.
            // Both log lines run before the insert itself.
            val feedbackId = AppticsUtils.withDb(appticsDB) { db ->
                DebugLogger.debug("FeedbackEntity: ${feedbackEntity.message}")
                DebugLogger.debug("Feedback entity has been inserted in the database.")
                db.feedbackDao().insert(feedbackEntity)
            } as Long? ?: return@withContext -1
            // The Long row id is narrowed with toInt, which keeps only its low 32 bits.
            val id = feedbackId.toInt()
            val attachments = createAttachmentEntities(id, logInfo, diagnostics, attachmentUri)
            AppticsUtils.withDb(appticsDB) { db ->
                if (attachments.isNotEmpty()) {
                    DebugLogger.debug("Attachment entities have been inserted in the database.")
                }
                // insertAll runs even for an empty list; only the log line depends on the list
                // having entries.
                db.attachmentDao().insertAll(attachments)
            }
            id
        }
    }

    /**
     * -1 is the failure value that createFeedbackEntry returns, so such ids fail here without a
     * database read.
     */
    override suspend fun performSyncById(rowId: Int): Result {
        if (rowId == -1) return Result.failure()

        val feedbackEntity = AppticsUtils.withDb(appticsDB) { db ->
            db.feedbackDao().getById(rowId)
        } ?: return Result.failure()

        // attempts grows only when the feedback body upload fails. For example, three failing
        // calls take it from 0 to 3, and the fourth call deletes the row and its attachments
        // instead of uploading.
        if (feedbackEntity.attempts >= 3) {
            AppticsUtils.withDb(appticsDB) { db ->
                db.feedbackDao().delete(feedbackEntity)
                db.attachmentDao().deleteByFeedbackId(feedbackEntity.rowId)
            }
            DebugLogger.debug("Feedback sync threshold limit was exceeded. FeedbackEntity and attachments were deleted.")
            DebugLogger.debug("FeedbackEntity: ${feedbackEntity.message}")
            return Result.failure()
        }

        DebugLogger.debug("FeedbackEntity: ${feedbackEntity.message}")
        // Only when feedId is -1 is the feedback itself uploaded; otherwise this goes straight to
        // syncing attachments.
        if (feedbackEntity.feedId == -1L) {
            val result = uploadFeedbackRequest(feedbackEntity)
            // optLong gives 0 when "feedid" is missing or not numeric, so 0 covers both a failed
            // request and a reply without an id.
            val feedId = if (result.isSuccessful) result.json.optLong("feedid") else 0L
            if (feedId == 0L) {
                feedbackEntity.attempts = feedbackEntity.attempts + 1
                AppticsUtils.withDb(appticsDB) { db -> db.feedbackDao().update(feedbackEntity) }
                return Result.retry()
            }
            // Saving feedId before the attachment sync lets a later retry skip the body upload and
            // resume with the attachments.
            feedbackEntity.feedId = feedId
            AppticsUtils.withDb(appticsDB) { db -> db.feedbackDao().update(feedbackEntity) }
        }

        return syncFeedbackEntity(feedbackEntity)
    }

    /**
     * Follows the same stages as performSyncById, but it neither counts failed body uploads nor
     * clears exhausted attachments.
     */
    override suspend fun performSyncByIdWithRetry(rowId: Int): SyncResult {
        if (rowId == -1) return SyncResult.FAILURE
        val feedbackEntity = AppticsUtils.withDb(appticsDB) { db ->
            db.feedbackDao().getById(rowId)
        } ?: return SyncResult.FAILURE

        if (feedbackEntity.feedId == -1L) {
            val result = uploadFeedbackRequest(feedbackEntity)
            val feedId = if (result.isSuccessful) result.json.optLong("feedid") else 0L
            // A host lookup failure is reported as RETRY before the feed id is examined.
            if (result.error.name == "UNKNOWN_HOST") return SyncResult.RETRY
            if (feedId == 0L) return SyncResult.RETRY
            feedbackEntity.feedId = feedId
            AppticsUtils.withDb(appticsDB) { db -> db.feedbackDao().update(feedbackEntity) }
            return syncFeedbackEntityWithRetry(feedbackEntity)
        }
        return syncFeedbackEntityWithRetry(feedbackEntity)
    }

    /**
     * Initialization runs only when AppticsInitializer reports that it has not happened yet.
     */
    override fun ensureInitialized(context: Context) {
        if (!AppticsInitializer.isInitialized()) {
            AppticsInitializer.initialize(context)
        }
    }

    private suspend fun buildFeedbackEntity(
        message: String?,
        userKey: String?,
        guestEmail: String?,
    ): FeedbackEntity? {
        // The user is looked up only when a key is given; without a user, userRowId is stored as
        // -1.
        val userInfo = if (userKey != null) appticsUserManager.getUserInfo(userKey) else null
        // A cached device row id of -1 means nothing is cached, so getDeviceInfo is queried. A
        // null from that query abandons the whole entity.
        val cachedRowId = appticsDeviceManager.cachedDeviceRowId()
        val deviceInfo = if (cachedRowId != -1) {
            cachedRowId
        } else {
            appticsDeviceManager.getDeviceInfo()?.rowId ?: return null
        }
        val entity = FeedbackEntity(deviceInfo, userInfo?.rowId ?: -1)
        entity.message = message
        // A missing guest email is stored as an empty string rather than null.
        entity.guestEmail = guestEmail ?: ""
        return entity
    }

    /**
     * Builds attachments in order: one log file, one diagnostics file, then one image entry per
     * path. If writing a gzip file fails, that attachment is left out and no error is raised.
     */
    private suspend fun createAttachmentEntities(
        feedbackId: Int,
        logInfo: java.lang.StringBuilder?,
        diagnostics: java.lang.StringBuilder?,
        attachmentUri: java.util.ArrayList<String>?,
    ): List<AttachmentEntity> {
        val attachments = mutableListOf<AttachmentEntity>()
        if (logInfo != null) {
            // For feedback id 42 the file name is the timestamp followed by
            // "-logFilewithFeedId42", so files for different feedback rows stay apart.
            val logFile = writeGzipFile(logInfo, "${AppticsUtils.timeStamp()}-logFilewithFeedId$feedbackId")
            if (logFile != null) {
                val entity = AttachmentEntity(feedbackId)
                entity.feedbackRowId = feedbackId
                entity.isLogFile = true
                entity.filePath = logFile.absolutePath
                attachments.add(entity)
            }
        }
        if (diagnostics != null) {
            val diagnosticsFile = writeGzipFile(diagnostics, "${AppticsUtils.timeStamp()}-diagnosticsFilewithFeedId$feedbackId")
            if (diagnosticsFile != null) {
                val entity = AttachmentEntity(feedbackId)
                entity.feedbackRowId = feedbackId
                entity.isDiagnostics = true
                entity.filePath = diagnosticsFile.absolutePath
                attachments.add(entity)
            }
        }
        // Image paths are stored as given, without checking that they exist. Uploading later
        // parses them as URIs.
        for (path in attachmentUri!!) {
            val entity = AttachmentEntity(feedbackId)
            entity.feedbackRowId = feedbackId
            entity.isImage = true
            entity.filePath = path
            attachments.add(entity)
        }
        return attachments
    }

    /**
     * The attachment's flags choose the multipart field name, file name and content type. Each
     * branch requests authentication for the feedback's device and user rows, then sends the
     * upload tied to feedId.
     */
    suspend fun uploadAttachment(feedbackEntity: FeedbackEntity, attachment: AttachmentEntity): ApiResult {
        // When isImage is true, filePath is parsed as a URI string and sent as an image part; otherwise
        // filePath is a plain file path and isLogFile picks the log or dyninfo part.
        return if (attachment.isImage) {
            // File(URI) accepts only absolute, hierarchical file: URIs and throws
            // IllegalArgumentException otherwise. This happens before withAuth is called.
            val file = File(URI(attachment.filePath))
            appticsAuthProtocol.withAuth(feedbackEntity.deviceRowId, feedbackEntity.userRowId) { apiClient, oauthToken, deviceInfo, _ ->
                val filePart = ApiRequest.FilePart("attachment", file.name, "image/*", file)
                val request = ApiRequests.uploadFile(
                    authHeader = "Bearer $oauthToken",
                    appId = deviceInfo.appId,
                    packageName = deviceInfo.packageName,
                    feedId = feedbackEntity.feedId,
                    filePart = filePart,
                )
                apiClient.execute(request = request)
            }
        } else {
            appticsAuthProtocol.withAuth(feedbackEntity.deviceRowId, feedbackEntity.userRowId) { apiClient, oauthToken, deviceInfo, _ ->
                val file = File(attachment.filePath)
                // Log and diagnostics files go up under fixed names, logfile.txt or dyninfo.txt,
                // whatever the cache file is called on disk.
                val filePart = if (attachment.isLogFile) {
                    ApiRequest.FilePart("logfile_compressed", "logfile.txt", "text/*", file)
                } else {
                    ApiRequest.FilePart("dyninfo_compressed", "dyninfo.txt", "text/*", file)
                }
                val request = ApiRequests.uploadFile(
                    authHeader = "Bearer $oauthToken",
                    appId = deviceInfo.appId,
                    packageName = deviceInfo.packageName,
                    feedId = feedbackEntity.feedId,
                    filePart = filePart,
                )
                apiClient.execute(request = request)
            }
        }
    }

    /**
     * The body combines the device meta with the message parsed as JSON. The message must hold
     * JSON object text, or JSONObject's constructor throws JSONException.
     */
    private suspend fun uploadFeedbackRequest(feedbackEntity: FeedbackEntity): ApiResult {
        return appticsAuthProtocol.withAuth(feedbackEntity.deviceRowId, feedbackEntity.userRowId) { apiClient, oauthToken, deviceInfo, userInfo ->
            val body = JSONObject()
            body.put("meta", deviceInfo.meta!!)
            body.put("feedinfo", JSONObject(feedbackEntity.message))
            // An empty guestEmail sends no guest email.
            val guestEmail = if (feedbackEntity.guestEmail.isNotEmpty()) {
                AppticsUtils.encode(context, feedbackEntity.guestEmail)
            } else {
                null
            }
            // With a user, the email is sent only when it is not blank, and deviceWithUser is
            // used. Without a user, deviceWithOutUser is used. At most one of the two device
            // values is set.
            val emailId = if (userInfo != null && userInfo.email.isNotBlank()) userInfo.email else null
            val deviceWithUser = if (userInfo != null) deviceInfo.deviceWithUser else null
            val deviceWithOutUser = if (userInfo == null) deviceInfo.deviceWithOutUser else null
            val userName = userInfo?.userName
            // The whole JSON body goes through AppticsUtils.encode with the context, the same as
            // the guest email above.
            val encodedBody = AppticsUtils.encode(context, body.toString())
            val request = ApiRequests.buildFeedbackRequest(
                authHeader = "Bearer $oauthToken",
                appId = deviceInfo.appId,
                packageName = deviceInfo.packageName,
                guestEmail = guestEmail,
                deviceWithUser = deviceWithUser,
                deviceWithOutUser = deviceWithOutUser,
                emailId = emailId,
                userName = userName,
                body = encodedBody,
            )
            apiClient.execute(request = request)
        }
    }

    /**
     * Attachments that have used up their attempts are deleted first, so they cannot hold the
     * feedback row back from deletion.
     */
    private suspend fun syncFeedbackEntity(feedbackEntity: FeedbackEntity): Result {
        AppticsUtils.withDb(appticsDB) { db ->
            db.attachmentDao().deleteExhaustedByFeedbackId(feedbackEntity.rowId)
        }
        val attachments = AppticsUtils.withDb(appticsDB) { db ->
            db.attachmentDao().getByFeedbackId(feedbackEntity.rowId)
        }
        // Only a non-null empty list deletes the feedback row at once. A null read falls through
        // to the else branch, uploads nothing and re-reads.
        return if (attachments != null && attachments.isEmpty()) {
            AppticsUtils.withDb(appticsDB) { db ->
                DebugLogger.debug("Removed FeedbackEntity. All attachments have been synced or are empty.")
                db.feedbackDao().delete(feedbackEntity)
            }
            Result.success()
        } else {
            for (attachment in attachments.orEmpty()) {
                // A failed upload raises the attachment's counter and saves it; a successful one
                // is deleted through the attachment DAO.
                val res = uploadAttachment(feedbackEntity, attachment)
                // Each attachment is handled on its own, so one failed upload does not stop the
                // others in this pass.
                if (res.isSuccessful) {
                    AppticsUtils.withDb(appticsDB) { db ->
                        db.attachmentDao().delete(attachment)
                    }
                } else {
                    attachment.uploadAttempts = attachment.uploadAttempts + 1
                    AppticsUtils.withDb(appticsDB) { db ->
                        DebugLogger.debug("Threshold counter increase in Attachment. Count: ${attachment.uploadAttempts}")
                        db.attachmentDao().update(attachment)
                    }
                }
            }

            // Reading the rows again, instead of counting successes in memory, means any
            // attachment that failed this pass keeps the feedback row and yields retry.
            val remainingAttachments = AppticsUtils.withDb(appticsDB) { db ->
                db.attachmentDao().getByFeedbackId(feedbackEntity.rowId)
            }
            if (remainingAttachments != null && remainingAttachments.isEmpty()) {
                AppticsUtils.withDb(appticsDB) { db ->
                    DebugLogger.debug("Removed FeedbackEntity. All attachments have been synced or are empty.")
                    db.feedbackDao().delete(feedbackEntity)
                }
                Result.success()
            } else {
                Result.retry()
            }
        }
    }

    /**
     * Has no deleteExhaustedByFeedbackId step, so attachments are retried here whatever their
     * uploadAttempts count.
     */
    private suspend fun syncFeedbackEntityWithRetry(feedbackEntity: FeedbackEntity): SyncResult {
        val attachments = AppticsUtils.withDb(appticsDB) { db ->
            db.attachmentDao().getByFeedbackId(feedbackEntity.rowId)
        }
        return if (attachments != null && attachments.isEmpty()) {
            AppticsUtils.withDb(appticsDB) { db ->
                db.feedbackDao().delete(feedbackEntity)
                DebugLogger.debug("Removed FeedbackEntity. All attachments have been synced or are empty.")
            }
            SyncResult.SUCCESS
        } else {
            // Failures raise uploadAttempts just as in syncFeedbackEntity. That count is only
            // acted on when a later pass goes through syncFeedbackEntity.
            for (attachment in attachments.orEmpty()) {
                val res = uploadAttachment(feedbackEntity, attachment)
                if (res.isSuccessful) {
                    AppticsUtils.withDb(appticsDB) { db ->
                        db.attachmentDao().delete(attachment)
                    }
                } else {
                    attachment.uploadAttempts = attachment.uploadAttempts + 1
                    AppticsUtils.withDb(appticsDB) { db ->
                        db.attachmentDao().update(attachment)
                    }
                }
            }
            // One failed attachment leaves the feedback row in place and yields RETRY.
            val remainingAttachments = AppticsUtils.withDb(appticsDB) { db ->
                db.attachmentDao().getByFeedbackId(feedbackEntity.rowId)
            }
            if (remainingAttachments != null && remainingAttachments.isEmpty()) {
                AppticsUtils.withDb(appticsDB) { db ->
                    DebugLogger.debug("Removed FeedbackEntity. All attachments have been synced or are empty.")
                    db.feedbackDao().delete(feedbackEntity)
                }
                SyncResult.SUCCESS
            } else {
                SyncResult.RETRY
            }
        }
    }

    /**
     * Returns null when opening or writing the file throws IOException. An existing file with the
     * same name is overwritten, because FileOutputStream truncates it.
     */
    private fun writeGzipFile(content: StringBuilder, name: String): File? {
        var file: File? = File(context.cacheDir, name)
        try {
            // The nested use blocks close the gzip stream first, which writes the gzip trailer
            // before the file stream closes. The text is encoded with the platform's default
            // charset.
            FileOutputStream(file).use { fos ->
                GZIPOutputStream(fos).use { gzos ->
                    gzos.write(content.toString().toByteArray())
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            file = null
        }
        return file
    }

    companion object {
        private var defaultRowId = -1
    }
}
