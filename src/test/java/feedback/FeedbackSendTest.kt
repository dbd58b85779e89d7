/*
 * Exercises feedback sending end to end under Robolectric against a local StubServer, then checks
 * what the server recorded and what is left in the feedback table through row. setUp points
 * ServerConfig at the server, starts the SDK, marks the active network validated and resets the
 * log store, user and tracking status. Tests drive FeedbackManager.sendFeedback, the repository's
 * performSyncById paths, SendFeedbackForegroundService and the alert setting. Uploads, services
 * and WorkManager callbacks finish asynchronously, so waitFor polls while idling the main looper.
 * awaitWork also waits until WorkManager has unregistered its constraint receivers before a test
 * moves on.
 */
package feedback

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import androidx.work.Configuration
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import androidx.work.workDataOf
import app.feedback.FeedbackLogStore
import app.feedback.FeedbackManager
import com.zoho.apptics.core.AppticsModule
import com.zoho.apptics.feedback.SendFeedbackForegroundService
import com.zoho.apptics.feedback.SendFeedbackWorker
import config.ServerConfig
import core.CoreManager
import core.TrackingStatus
import core.TrackingStatusManager
import core.UserManager
import database.AppticsDatabaseProvider
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import oblalin.SyncResult
import stubserver.FeedbackBackend
import stubserver.StubServer
import java.io.File
import java.io.FileOutputStream
import java.util.zip.GZIPInputStream

@RunWith(RobolectricTestRunner::class)
class FeedbackSendTest {
    /**
     * Started afresh for every test in setUp and stopped in tearDown, so recorded feedback and
     * queued failures never carry over between tests.
     */
    private lateinit var stub: StubServer
    /**
     * A getter rather than a stored value, so every use reads the repository FeedbackManager holds
     * at that moment.
     */
    private val handler get() = FeedbackManager.feedbackRepository
    private val context: Context get() = FeedbackManager.appContext

    @Before
    fun setUp() {
        // Port 0 lets the operating system choose a free port; url() then gives the base URL that
        // matches it.
        stub = StubServer.start(0)
        ServerConfig.baseUrl = stub.url()
        CoreManager.initWithApplication(RuntimeEnvironment.getApplication())
        // WorkManager's CONNECTED constraint wants a validated network (API 26+)
        val connectivity = context.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        // The log store, user and tracking status are process-wide singletons, so each is reset
        // here. Otherwise lines logged by one test would show up in another test's
        // logfile_compressed part.
        FeedbackLogStore.instance.clearAll()
        UserManager.currentUser = "jane@example.com"
        // A status that includes PII means the current user is attached by default;
        // emailAndUserIdRules lowers it to show when the user is left out.
        TrackingStatusManager.setStatus(TrackingStatus.USAGE_AND_CRASH_TRACKING_WITH_PII)
    }

    @After
    fun tearDown() = stub.stop()

    /**
     * Each pass runs what is queued on the main looper and then sleeps 20 ms. After 20 seconds,
     * check throws IllegalStateException("timed out") and fails the test.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** Waits until WorkManager ran the work and stopped tracking its constraints. */
    private fun awaitWork() = waitFor {
        // Work is tagged with the worker's class name. all is true on an empty list, so with
        // nothing enqueued only the receiver check decides.
        WorkManager.getInstance(context).getWorkInfosByTag(SendFeedbackWorker::class.java.name).get().all { it.state.isFinished } &&
            shadowOf(RuntimeEnvironment.getApplication()).registeredReceivers.none { it.broadcastReceiver.javaClass.name.startsWith("androidx.work") }
    }

    /**
     * Each call overwrites the same 4x4 PNG in the cache dir and returns its file URI, so every
     * feedback can attach one small image.
     */
    private fun image(): Uri {
        val file = File(context.cacheDir, "shot.png")
        FileOutputStream(file).use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    /** Sends through FeedbackManager.sendFeedback and returns what the backend stored. */
    private fun send(email: String? = null, forceAnonymous: Boolean = false): FeedbackBackend.Feedback {
        // The count is taken before sending, so the wait ends on this call's upload even when
        // earlier sends are already recorded.
        val before = stub.feedback.feedbacks.size
        // No attachment list is passed, so the stored feedback only carries the report text plus
        // the given email and anonymity flag.
        FeedbackManager.sendFeedback(FeedbackManager.FeedbackType.FEEDBACK, "It crashes", false, false, email, forceAnonymous, null)
        waitFor { stub.feedback.feedbacks.size > before }
        // Waiting for the work to finish keeps a still-running worker from racing the next send or
        // assertion.
        awaitWork()
        return stub.feedback.feedbacks.last()
    }

    /**
     * Creates a feedback row directly in the repository without enqueuing any work and returns its
     * id. With logs the row gets a one-line log, so it uploads two attachment parts (image and log
     * file) instead of one.
     */
    private fun store(logs: Boolean = false): Int = runBlocking {
        handler.createFeedbackEntry("{\"report\":\"stored\"}", null, null,
            if (logs) StringBuilder("I/booted\n") else null, null, arrayListOf(image().toString()))
    }

    /**
     * Gives null once the row is gone, and a successful upload deletes the row, so tests use a
     * null result to confirm the upload completed.
     */
    private fun row(id: Int) = AppticsDatabaseProvider(context).database()!!.feedbackDao().getById(id)

    private fun gunzip(bytes: ByteArray) = GZIPInputStream(bytes.inputStream()).readBytes().decodeToString()

    @Test
    fun sendFeedbackStoresQueuesAndUploads() {
        // Level 4 is written as the "I/" prefix: the uploaded log part decompresses to
        // "I/booted\n".
        FeedbackLogStore.instance.log("booted", 4)
        // This diagnostic is sent as "Device------\nmodel\nPixel\n" in dyninfo_compressed.
        FeedbackLogStore.instance.addDiagnostic("Device", "model", "Pixel")
        // Both log and diagnostic flags are on, with one image: the upload ends up with three
        // parts, the image plus the two compressed text parts.
        FeedbackManager.sendFeedback(FeedbackManager.FeedbackType.FEEDBACK, "It crashes", true, true, null, false, arrayListOf(image()))

        // only SendFeedbackWorker uploads, and it deletes the row once every part is sent
        waitFor { stub.feedback.feedbacks.singleOrNull()?.attachments?.size == 3 && row(FeedbackManager.lastFeedbackRowId) == null }
        awaitWork()
        val feedback = stub.feedback.feedbacks.single()
        val feedInfo = JSONObject(feedback.body).getJSONObject("feedinfo")
        assertEquals("It crashes", feedInfo.getString("report"))
        assertEquals("1", feedInfo.getString("type"))
        assertEquals("2", feedInfo.getString("source"))
        // attachmentcount counts only the user's image, while logfilecount counts both compressed
        // parts, giving 1 and 2.
        assertEquals(1, feedInfo.getInt("attachmentcount"))
        assertEquals(2, feedInfo.getInt("logfilecount"))
        assertTrue(JSONObject(feedback.body).getJSONObject("meta").has("model"))
        assertEquals("jane@example.com", feedback.query["emailid"])
        val parts = feedback.attachments.associateBy { it.name }
        assertEquals(setOf("attachment", "logfile_compressed", "dyninfo_compressed"), parts.keys)
        assertEquals("I/booted\n", gunzip(parts.getValue("logfile_compressed").content))
        assertEquals("Device------\nmodel\nPixel\n", gunzip(parts.getValue("dyninfo_compressed").content))

        // work queued before a restart runs in a new process before the SDK is started: the worker starts it
        val queued = store()
        val app = RuntimeEnvironment.getApplication()
        // Clears CoreManager's private static application and AppticsModule.context, leaving the
        // SDK as if never started in this process.
        CoreManager::class.java.getDeclaredField("application").apply { isAccessible = true }.set(null, null)
        AppticsModule.context = null
        val config = Configuration.Builder().build() // the new process's WorkManager, as the app's start-up makes it
        // Replaces the WorkManager singleton with one built from a default Configuration, so the
        // enqueue below runs on that instance.
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, config, WorkManagerTaskExecutor(config.taskExecutor)))
        WorkManager.getInstance(app).enqueue(OneTimeWorkRequest.Builder(SendFeedbackWorker::class.java)
            .setInputData(workDataOf(FeedbackManager.feedbackRowIdKey to queued)).build())
        // Size 2 means the first upload plus this queued one; a null row shows the worker finished
        // every part and deleted it.
        waitFor { stub.feedback.feedbacks.size == 2 && row(queued) == null }
    }

    @Test
    fun emailAndUserIdRules() {
        // Not a valid email, and nothing waits here: the count of 1 asserted after the next send
        // shows this call uploaded nothing.
        FeedbackManager.sendFeedback(FeedbackManager.FeedbackType.FEEDBACK, "dropped", false, false, "not-an-email", false, null)
        val withEmail = send(email = "guest@example.com")
        assertEquals(1, stub.feedback.feedbacks.size)
        // A guest email is sent as guestemail, and then no username is attached.
        assertEquals("guest@example.com", withEmail.query["guestemail"])
        assertNull(withEmail.query["username"])
        assertNull(send(forceAnonymous = true).query["username"])
        assertEquals("jane@example.com", send().query["username"])
        TrackingStatusManager.setStatus(TrackingStatus.USAGE_AND_CRASH_TRACKING_WITHOUT_PII)
        // Without PII in the status, the user is omitted even though one is set.
        assertNull(send().query["username"])
        TrackingStatusManager.setStatus(TrackingStatus.ONLY_CRASH_TRACKING_WITH_PII)
        UserManager.currentUser = null
        // The status allows PII here, but with no current user there is still no username.
        assertNull(send().query["username"])
    }

    @Test
    fun syncRetriesCountsAttemptsAndDeletes() = runBlocking {
        // An id with no row fails at once rather than retrying.
        assertEquals(ListenableWorker.Result.failure(), handler.performSyncById(-1))
        val id = store()
        // failNext makes only the next request to that path return 500. Each failed call leaves
        // the row and adds one attempt: 1, 2, 3.
        repeat(3) { attempt ->
            stub.failNext("/api/v1/feedback", 500)
            assertEquals(ListenableWorker.Result.retry(), handler.performSyncById(id))
            assertEquals(attempt + 1, row(id)!!.attempts)
        }
        // No failure is queued this time, yet the call fails, deletes the row and sends nothing.
        // With attempts at 3 the row is dropped before any request.
        assertEquals(ListenableWorker.Result.failure(), handler.performSyncById(id))
        assertNull(row(id))
        assertTrue(stub.feedback.feedbacks.isEmpty())

        val next = store()
        // The pattern matches only the attachments path, so the feedback itself is created and
        // only its parts fail.
        stub.failNext("/api/v1/feedback/\\d+/attachments", 500)
        assertEquals(ListenableWorker.Result.retry(), handler.performSyncById(next))
        // The row keeps the server's feed id (1, as the first feedback this server stored), so the
        // retry only has to upload parts.
        assertEquals(1L, row(next)!!.feedId)
        assertEquals(ListenableWorker.Result.success(), handler.performSyncById(next))
        assertNull(row(next))
        // Still one feedback with one attachment: the retry did not create the feedback a second
        // time.
        assertEquals(1, stub.feedback.feedbacks.size)
        assertEquals(1, stub.feedback.feedbacks.single().attachments.size)
    }

    @Test
    fun foregroundServiceSendsAndNotifiesRetryDelete() {
        val app = RuntimeEnvironment.getApplication()
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // The service picks the row to send from lastFeedbackRowId.
        FeedbackManager.lastFeedbackRowId = store(logs = true)
        val service = Robolectric.buildService(SendFeedbackForegroundService::class.java).create()
        // Creating the service already shows the foreground "Sending feedback…" notification,
        // before any start command.
        assertEquals("Sending feedback…", shadowOf(service.get()).lastForegroundNotification.extras.getString(Notification.EXTRA_TEXT))
        service.startCommand(0, 1)
        waitFor { shadowOf(service.get()).isStoppedBySelf }
        service.destroy()
        // Notification id 1 is replaced with the result once the service has stopped itself.
        assertEquals("Feedback sent", notifications.getNotification(1).extras.getString(Notification.EXTRA_TEXT))
        // A successful send resets lastFeedbackRowId to -1.
        assertEquals(-1, FeedbackManager.lastFeedbackRowId)
        assertEquals(2, stub.feedback.feedbacks.single().attachments.size)

        val id = store()
        FeedbackManager.lastFeedbackRowId = id
        stub.failNext("/api/v1/feedback", 500)
        val failing = Robolectric.buildService(SendFeedbackForegroundService::class.java).create().startCommand(0, 1)
        waitFor { shadowOf(failing.get()).isStoppedBySelf }
        failing.destroy()
        val failure = notifications.getNotification(1)
        assertEquals("Feedback could not be sent", failure.extras.getString(Notification.EXTRA_TITLE))
        // A failed send through the service leaves attempts at 0, unlike performSyncById, which
        // counts each failure.
        assertEquals(0, row(id)!!.attempts)

        // The failure notification's first action restarts the service to retry; its delete
        // intent, sent when the notification is dismissed, removes the row.
        failure.actions[0].actionIntent.send()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(SendFeedbackForegroundService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        failure.deleteIntent.send()
        waitFor { row(id) == null }
    }

    @Test
    fun unknownHostRetriesWithoutCounting() = runBlocking {
        val id = store()
        // The .invalid name never resolves, so the request fails before reaching any server. setUp
        // restores the base URL for the next test.
        ServerConfig.baseUrl = "http://feedback.invalid/"
        assertEquals(SyncResult.RETRY, handler.performSyncByIdWithRetry(id))
        // A host that can't be resolved gives RETRY without counting an attempt, and the row stays
        // for a later try.
        assertEquals(0, row(id)!!.attempts)
        assertNotNull(row(id))
    }

    @Test
    fun anonymousAlertSetting() {
        assertTrue(FeedbackManager.isAnonymousAlertEnabled())
        FeedbackManager.disableAnonymousAlert()
        assertFalse(FeedbackManager.isAnonymousAlertEnabled())
        // The default passed to getBoolean is true, so reading false proves the disabled state was
        // written to feedback_settings.
        assertFalse(context.getSharedPreferences("feedback_settings", Context.MODE_PRIVATE).getBoolean("anonymousAlertPopup", true))
        FeedbackManager.enableAnonymousAlert()
        assertTrue(FeedbackManager.isAnonymousAlertEnabled())
    }
}
