package oblalin

import android.content.Context
import androidx.work.ListenableWorker.Result
import com.zoho.apptics.core.e_2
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

    override fun clearFeedbackById(rowId: Int) {
        // Runs in a new scope and returns before the rows are cleared, so callers cannot wait for
        // the deletion.
        CoroutineScope(workerDispatcher).launch {
            e_2.Q(appticsDB) { db ->
                db.G().a(rowId)
                db.K().a(rowId)
                DebugLogger.log("Feedback and Attachment tables have been cleared from the foreground service.")
            }
        }
    }

    override suspend fun createFeedbackEntry(
        message: String?,
        userKey: String?,
        reALogFilePath: String?,
        logInfo: java.lang.StringBuilder?,
        diagnostics: java.lang.StringBuilder?,
        attachmentUri: java.util.ArrayList<String>?,
    ): Int {
        return withContext(Dispatchers.IO) {
            // Returns -1 when no device info is available or the insert yields null, and no
            // attachments are written then.
            val feedbackEntity = buildFeedbackEntity(message, userKey, reALogFilePath) ?: return@withContext -1
            val feedbackId = e_2.Q(appticsDB) { db ->
                DebugLogger.log("FeedbackEntity: ${feedbackEntity.b()}")
                DebugLogger.log("Feedback entity has been inserted in the database.")
                db.K().d(feedbackEntity)
            } as Long? ?: return@withContext -1
            // The Long row id is narrowed to Int; an id above Int.MAX_VALUE would wrap.
            val id = feedbackId.toInt()
            val attachments = createAttachmentEntities(id, logInfo, diagnostics, attachmentUri)
            e_2.Q(appticsDB) { db ->
                if (attachments.isNotEmpty()) {
                    DebugLogger.log("Attachment entities have been inserted in the database.")
                }
                db.G().c(attachments)
            }
            id
        }
    }

    override suspend fun performSyncById(rowId: Int): Result {
        // -1 is what createFeedbackEntry returns when no entry could be made.
        if (rowId == -1) return Result.failure()

        val feedbackEntity = e_2.Q(appticsDB) { db ->
            db.K().b(rowId)
        } ?: return Result.failure()

        // Once the counter bumped on each failed feedback upload reaches 3, the feedback row and
        // its attachments are deleted and the work fails for good, so retries stop there.
        if (feedbackEntity.f() >= 3) {
            e_2.Q(appticsDB) { db ->
                db.K().e(feedbackEntity)
                db.G().f(feedbackEntity.e())
            }
            DebugLogger.log("Feedback sync threshold limit was exceeded. FeedbackEntity and attachments were deleted.")
            DebugLogger.log("FeedbackEntity: ${feedbackEntity.b()}")
            return Result.failure()
        }

        DebugLogger.log("FeedbackEntity: ${feedbackEntity.b()}")
        // Only when c() is -1 is the feedback itself uploaded; otherwise this goes straight to
        // syncing attachments.
        if (feedbackEntity.c() == -1L) {
            val result = uploadFeedbackRequest(feedbackEntity)
            // A failed request and a successful response without "feedid" both give 0, since
            // optLong returns 0 for a missing key, so both count as a failed attempt.
            val messageId = if (result.isSuccessful) result.json.optLong("feedid") else 0L
            if (messageId == 0L) {
                // The counter is raised and stored before returning retry so that the limit check
                // above is eventually reached.
                feedbackEntity.l(feedbackEntity.f() + 1)
                e_2.Q(appticsDB) { db -> db.K().c(feedbackEntity) }
                return Result.retry()
            }
            feedbackEntity.i(messageId)
            e_2.Q(appticsDB) { db -> db.K().c(feedbackEntity) }
        }

        return syncFeedbackEntity(feedbackEntity)
    }

    override suspend fun performSyncByIdWithRetry(rowId: Int): SyncResult {
        if (rowId == -1) return SyncResult.FAILURE
        val feedbackEntity = e_2.Q(appticsDB) { db ->
            db.K().b(rowId)
        } ?: return SyncResult.FAILURE

        if (feedbackEntity.c() == -1L) {
            val result = uploadFeedbackRequest(feedbackEntity)
            val messageId = if (result.isSuccessful) result.json.optLong("feedid") else 0L
            // An unknown-host error retries without raising any counter, and this path never
            // deletes the entry, unlike performSyncById.
            if (result.error.name == "UNKNOWN_HOST") return SyncResult.RETRY
            if (messageId == 0L) return SyncResult.RETRY
            feedbackEntity.i(messageId)
            e_2.Q(appticsDB) { db -> db.K().c(feedbackEntity) }
            return syncFeedbackEntityWithRetry(feedbackEntity)
        }
        return syncFeedbackEntityWithRetry(feedbackEntity)
    }

    override fun ensureInitialized(context: Context) {
        if (!AppticsInitializer.isInitialized()) {
            AppticsInitializer.initialize(context)
        }
    }

    private suspend fun buildFeedbackEntity(
        message: String?,
        userKey: String?,
        reALogFilePath: String?,
    ): FeedbackEntity? {
        val userInfo = if (userKey != null) appticsUserManager.getUserInfo(userKey) else null
        val cachedRowId = appticsDeviceManager.cachedDeviceRowId()
        // -1 means no cached device row, so the device info is fetched instead.
        val deviceInfo = if (cachedRowId != -1) {
            cachedRowId
        } else {
            appticsDeviceManager.getDeviceInfo()?.y() ?: return null
        }
        // -1 stands for no user when no user key was given or no info was found for it.
        val entity = FeedbackEntity(deviceInfo, userInfo?.f() ?: -1)
        entity.h(message)
        // A missing log path is stored as an empty string rather than null.
        entity.j(reALogFilePath ?: "")
        return entity
    }

    private suspend fun createAttachmentEntities(
        feedbackId: Int,
        logInfo: java.lang.StringBuilder?,
        diagnostics: java.lang.StringBuilder?,
        attachmentUri: java.util.ArrayList<String>?,
    ): List<AttachmentEntity> {
        val attachments = mutableListOf<AttachmentEntity>()
        if (logInfo != null) {
            // The feedback id in the file name keeps log files of different entries from
            // overwriting each other in cacheDir.
            val logFile = writeGzipFile(logInfo, "${e_2.p()}-logFilewithFeedId$feedbackId")
            // A failed gzip write drops only this attachment; the entry itself is still created.
            if (logFile != null) {
                val entity = AttachmentEntity(feedbackId)
                entity.k(true)
                entity.i(logFile.absolutePath)
                attachments.add(entity)
            }
        }
        if (diagnostics != null) {
            val diagnosticsFile = writeGzipFile(diagnostics, "${e_2.p()}-diagnosticsFilewithFeedId$feedbackId")
            if (diagnosticsFile != null) {
                val entity = AttachmentEntity(feedbackId)
                entity.h(true)
                entity.i(diagnosticsFile.absolutePath)
                attachments.add(entity)
            }
        }
        // The list must not be null, though it may be empty; a null list throws here, after the
        // gzip files have already been written.
        for (path in attachmentUri!!) {
            val entity = AttachmentEntity(feedbackId)
            entity.j(true)
            entity.i(path)
            attachments.add(entity)
        }
        return attachments
    }

    suspend fun uploadAttachment(feedbackEntity: FeedbackEntity, attachment: AttachmentEntity): ApiResult {
        // When f() is true, b() is parsed as a URI string and sent as an image part; otherwise b()
        // is a plain file path and g() picks the log or dyninfo part.
        return if (attachment.f()) {
            val file = File(URI(attachment.b()))
            appticsAuthProtocol.withAuth(feedbackEntity.a(), feedbackEntity.g()) { apiClient, oauthToken, deviceInfo, _ ->
                val filePart = ApiRequest.FilePart("attachment", file.name, "image/*", file)
                val request = ApiRequests.uploadFile(
                    authHeader = "Bearer $oauthToken",
                    appId = deviceInfo.j(),
                    packageName = deviceInfo.f(),
                    messageId = feedbackEntity.c(),
                    filePart = filePart,
                )
                apiClient.execute(request = request)
            }
        } else {
            appticsAuthProtocol.withAuth(feedbackEntity.a(), feedbackEntity.g()) { apiClient, oauthToken, deviceInfo, _ ->
                val file = File(attachment.b())
                val filePart = if (attachment.g()) {
                    ApiRequest.FilePart("logfile_compressed", "logfile.txt", "text/*", file)
                } else {
                    ApiRequest.FilePart("dyninfo_compressed", "dyninfo.txt", "text/*", file)
                }
                val request = ApiRequests.uploadFile(
                    authHeader = "Bearer $oauthToken",
                    appId = deviceInfo.j(),
                    packageName = deviceInfo.f(),
                    messageId = feedbackEntity.c(),
                    filePart = filePart,
                )
                apiClient.execute(request = request)
            }
        }
    }

    private suspend fun uploadFeedbackRequest(feedbackEntity: FeedbackEntity): ApiResult {
        return appticsAuthProtocol.withAuth(feedbackEntity.a(), feedbackEntity.g()) { apiClient, oauthToken, deviceInfo, userInfo ->
            val body = JSONObject()
            body.put("meta", deviceInfo.a()!!)
            body.put("feedinfo", JSONObject(feedbackEntity.b()))
            // An empty d() sends no log JSON.
            val logJson = if (feedbackEntity.d().isNotEmpty()) {
                e_2.P(context, feedbackEntity.d())
            } else {
                null
            }
            // A blank email is sent as null instead of an empty value.
            val emailId = if (userInfo != null && userInfo.b().isNotBlank()) userInfo.b() else null
            // Exactly one of these two is non-null, depending on whether user info exists.
            val deviceWithUser = if (userInfo != null) deviceInfo.m() else null
            val deviceWithOutUser = if (userInfo == null) deviceInfo.b() else null
            val userName = userInfo?.c()
            val encodedBody = e_2.K(context, body.toString())
            val request = ApiRequests.buildFeedbackRequest(
                authHeader = "Bearer $oauthToken",
                appId = deviceInfo.j(),
                packageName = deviceInfo.f(),
                logJson = logJson,
                deviceWithUser = deviceWithUser,
                deviceWithOutUser = deviceWithOutUser,
                emailId = emailId,
                userName = userName,
                body = encodedBody,
            )
            apiClient.execute(request = request)
        }
    }

    private suspend fun syncFeedbackEntity(feedbackEntity: FeedbackEntity): Result {
        e_2.Q(appticsDB) { db ->
            db.G().f(feedbackEntity.e())
        }
        val attachments = e_2.Q(appticsDB) { db ->
            db.G().d(feedbackEntity.e())
        }
        // A null list falls through to the else branch, uploads nothing and is checked again
        // below.
        return if (attachments != null && attachments.isEmpty()) {
            e_2.Q(appticsDB) { db ->
                DebugLogger.log("Removed FeedbackEntity. All attachments have been synced or are empty.")
                db.K().e(feedbackEntity)
            }
            Result.success()
        } else {
            for (attachment in attachments.orEmpty()) {
                // A failed upload raises the attachment's counter and saves it; a successful one
                // goes through G().e.
                val res = uploadAttachment(feedbackEntity, attachment)
                if (res.isSuccessful) {
                    e_2.Q(appticsDB) { db ->
                        db.G().e(attachment)
                    }
                } else {
                    attachment.m(attachment.d() + 1)
                    e_2.Q(appticsDB) { db ->
                        DebugLogger.log("Threshold counter increase in Attachment. Count: ${attachment.d()}")
                        db.G().b(attachment)
                    }
                }
            }

            // The list is read again so that the entry is removed only when nothing is left;
            // otherwise the work is retried.
            val remainingAttachments = e_2.Q(appticsDB) { db ->
                db.G().d(feedbackEntity.e())
            }
            if (remainingAttachments != null && remainingAttachments.isEmpty()) {
                e_2.Q(appticsDB) { db ->
                    DebugLogger.log("Removed FeedbackEntity. All attachments have been synced or are empty.")
                    db.K().e(feedbackEntity)
                }
                Result.success()
            } else {
                Result.retry()
            }
        }
    }

    private suspend fun syncFeedbackEntityWithRetry(feedbackEntity: FeedbackEntity): SyncResult {
        val attachments = e_2.Q(appticsDB) { db ->
            db.G().d(feedbackEntity.e())
        }
        return if (attachments != null && attachments.isEmpty()) {
            e_2.Q(appticsDB) { db ->
                db.K().e(feedbackEntity)
                DebugLogger.log("Removed FeedbackEntity. All attachments have been synced or are empty.")
            }
            SyncResult.SUCCESS
        } else {
            for (attachment in attachments.orEmpty()) {
                val res = uploadAttachment(feedbackEntity, attachment)
                if (res.isSuccessful) {
                    e_2.Q(appticsDB) { db ->
                        db.G().e(attachment)
                    }
                } else {
                    attachment.m(attachment.d() + 1)
                    e_2.Q(appticsDB) { db ->
                        db.G().b(attachment)
                    }
                }
            }
            val remainingAttachments = e_2.Q(appticsDB) { db ->
                db.G().d(feedbackEntity.e())
            }
            if (remainingAttachments != null && remainingAttachments.isEmpty()) {
                e_2.Q(appticsDB) { db ->
                    DebugLogger.log("Removed FeedbackEntity. All attachments have been synced or are empty.")
                    db.K().e(feedbackEntity)
                }
                SyncResult.SUCCESS
            } else {
                SyncResult.RETRY
            }
        }
    }

    private fun writeGzipFile(content: StringBuilder, name: String): File? {
        var file: File? = File(context.cacheDir, name)
        try {
            val gzos = GZIPOutputStream(FileOutputStream(file))
            // Kotlin's toByteArray() encodes as UTF-8.
            gzos.write(content.toString().toByteArray())
            gzos.close()
        } catch (e: IOException) {
            // On failure null is returned so the caller skips this attachment.
            e.printStackTrace()
            file = null
        }
        return file
    }

    companion object {
        private var defaultRowId = -1
    }
}
