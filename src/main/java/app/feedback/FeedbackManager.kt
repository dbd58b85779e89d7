/*
 * Collects a user's feedback or bug report, optionally with a screenshot and masks over its text
 * fields, and turns it into a stored entry that background work sends later. The screens are
 * opened with intents that carry the previous screen name, the rotation, a source and a type.
 * sendFeedback checks the email, decides whether a user ID may be attached, and passes the report
 * to submitFeedbackReport. That method builds JSON metadata plus optional log and diagnostics
 * text, stores the entry through the module's repository, records the row ID, and enqueues a
 * network-constrained job, falling back to a foreground service. Context, preferences, repository
 * and device info all come from module, so it must be usable before any call.
 */
package app.feedback

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Path
import android.net.Uri
import android.util.DisplayMetrics
import android.util.Patterns
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.core.content.ContextCompat
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import app.debuglog.DebugLogger
import com.zoho.apptics.core.AppticsUtils
import com.zoho.apptics.feedback.AppticsFeedbackModuleImpl
import com.zoho.apptics.feedback.SendFeedbackForegroundService
import com.zoho.apptics.feedback.SendFeedbackWorker
import com.zoho.apptics.feedback.ui.IZAFeedbackActivity
import com.zoho.apptics.feedback.ui.IZAImageAnnotationActivity
import core.TrackingStatus
import core.TrackingStatusManager
import core.UserManager
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Process-wide singleton; properties marked private set can only be changed from inside this
 * object.
 */
object FeedbackManager {

    /**
     * When false, enableShakeFeedback and disableShakeFeedback do nothing, leaving both the
     * preference and the sensor registration untouched.
     */
    private var sdkEnabled = true
	
    enum class FeedbackType {

        FEEDBACK,

        BUG
    }

    var shakeDialogShowing = false

    @JvmStatic
    var shakeHandler: ((Any?) -> Any?)? = null
        private set

    @JvmStatic
    var secondaryDeviceInfo: ((Any?) -> Any?)? = null
        private set

    @JvmStatic
    var shakeCancelListener: (() -> String?)? = null
        private set

    @JvmStatic
    var emailIdsOnly = false
        private set

    @JvmStatic
    var screenshotOnSecureWindows = false
        private set

    /**
     * Supplies the context, current activity, preferences, repository and device meta info used by
     * every method below; it defaults to the shared module instance.
     */
    var module: FeedbackHost = AppticsFeedbackModuleImpl.INSTANCE
        private set

    var shakeThreshold = 1.5f
        private set

    var requiredShakeCount = 3
        private set

    /**
     * Stays -1 until submitFeedbackReport stores its first entry; it is written from an IO
     * coroutine, so a reader on another thread may briefly see the previous row.
     */
    var lastFeedbackRowId = -1

    /**
     * Key under which the row ID goes into the work request's input Data; the worker must read the
     * same key.
     */
    val feedbackRowIdKey = "feedbackRowId"

    var notificationIcon = DrawableIds.defaultIcon
        private set

    @JvmStatic
    var anonymousAccountEnabled = true
        private set

    @JvmStatic
    var addAccountEnabled = true
        private set

    var screenshotProvider: () -> File? = { null }
        private set

    /**
     * The window rectangles of the text fields shown at the last captureScreenshot, in display pixels, listed
     * under the orientation the screen had; the annotator's smart mask covers them.
     */
    val portraitMaskPaths = ArrayList<Path>()
    val landscapeMaskPaths = ArrayList<Path>()

    /** Told when the feedback screen opens (true) and closes (false) the image picker. */
    var imagePickerStateListener: ((Boolean) -> Unit)? = null

    /**
     * These getters read through module on each access rather than caching, so they follow
     * whatever module currently holds.
     */
    val appContext: Context get() = module.context
    val hostActivity: Activity? get() = module.activity

    val sharedPreferences: SharedPreferences get() = module.sharedPreferences
    val feedbackRepository get() = module.feedbackRepository

    /**
     * Returns true when the key has never been written.
     */
    fun isAnonymousAlertEnabled(): Boolean =
        sharedPreferences.getBoolean("anonymousAlertPopup", true)

    fun shouldShowAnonymousAlert(): Boolean = isAnonymousAlertEnabled()

    /**
     * The enabled state is stored under "dontShowShakePopUp", where true means shake is enabled;
     * it defaults to true, so shake stays on until it is explicitly disabled.
     */
    fun isShakeForFeedbackEnabled(): Boolean =
        sharedPreferences.getBoolean("dontShowShakePopUp", true)

    /**
     * Starts the annotation screen with the image as intent data; type "0" is the value
     * submitFeedbackReport documents as Bug.
     */
    fun openImageAnnotator(activity: Activity, imageUri: Uri, fileName: String) {
        val intent = Intent(
            activity,
            IZAImageAnnotationActivity::class.java
        )

        intent.data = imageUri
        intent.putExtra("attachmentPosition", -1)
        intent.putExtra("fileName", fileName)
        // Falls back to an empty string when no activity is current.
        val currentScreenStr = module.activity?.localClassName ?: ""
        intent.putExtra("previousScreenName", currentScreenStr)
        intent.putExtra("orientation", module.deviceMetaInfo.orientation.rotation.toString())
        intent.putExtra("source", "1")
        intent.putExtra("type", "0")
        activity.startActivity(intent)
        DebugLogger.debug("AppticsFeedback - Open Bug Reporter.")
    }

    fun openFeedbackScreen(activity: Activity) {
        openFeedbackActivity(activity, "0")
    }

    /**
     * Always sends type "1" (Feedback) and forwards the caller's source unchanged;
     * openFeedbackScreen passes "0".
     */
    fun openFeedbackActivity(activity: Activity, source: String) {
        val intent = Intent(
            activity,
            IZAFeedbackActivity::class.java
        )

        val currentScreenStr = module.activity?.localClassName ?: ""
        intent.putExtra("previousScreenName", currentScreenStr)
        intent.putExtra("orientation", module.deviceMetaInfo.orientation.rotation.toString())
        intent.putExtra("source", source)
        intent.putExtra("type", "1")
        activity.startActivity(intent)
        hostActivity
    }

    /**
     * If capture fails, the failure is only logged and no screen is opened.
     */
    fun openBugReporterWithScreenshot(activity: Activity) {
        val screenshotFile = captureScreenshot(activity)
        if (screenshotFile != null) {
            val uri = Uri.fromFile(screenshotFile)
            openImageAnnotator(activity = activity, imageUri = uri, fileName = "ZohoAppticsReportBug.png")
        } else {
            DebugLogger.debug("AppticsFeedback - Screenshot file not found.")
        }
    }

    fun sendFeedback(
        type: FeedbackType,
        feedbackMessage: String,
        includeLogs: Boolean,
        includeDiagnostics: Boolean,
        email: String?,
        forceAnonymous: Boolean,
        attachmentsUri: ArrayList<Uri>?,
    ) {
        // A null email skips validation; a non-null one must match Patterns.EMAIL_ADDRESS, which
        // needs a dot in the domain, so "name@host" or "" drops the whole report after logging.
        if (email != null && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            DebugLogger.debug("AppticsFeedback - Invalid email patterns.")
            return
        }
        // The work runs on a new Default-dispatcher scope not tied to any lifecycle, so
        // sendFeedback returns before anything is stored.
        CoroutineScope(Dispatchers.Default).launch {
            val attachmentsUriStr = arrayListOf<String>()
            if (attachmentsUri != null) {
                for (element in attachmentsUri) {
                    attachmentsUriStr.add(element.toString())
                }
            }
            val currentScreenStr = module.activity?.javaClass?.canonicalName ?: ""
            // Decided in order: a given email gives null, then forceAnonymous gives null, then no
            // current user gives null; otherwise the ID is kept only for the three tracking states
            // that include PII.
            val userId = withContext(Dispatchers.IO) {
                if (email != null)
                    return@withContext null

                if (forceAnonymous) {
                    DebugLogger.debug("AppticsFeedback - Forced anonymous mode was enabled, causing the user ID to become null.")
                    return@withContext null
                }

                val userIdStr = UserManager.currentUser ?: return@withContext null
                val trackingState = TrackingStatusManager.getState()

                when (trackingState) {
                    TrackingStatus.ONLY_CRASH_TRACKING_WITH_PII,
                    TrackingStatus.USAGE_AND_CRASH_TRACKING_WITH_PII,
                    TrackingStatus.ONLY_USAGE_TRACKING_WITH_PII -> userIdStr

                    else -> {
                        DebugLogger.debug("AppticsFeedback - Tracking state is Anonymous.")
                        null
                    }
                }
            }
            // FEEDBACK maps to "1" and BUG to "0"; the source is fixed at "2", and false disables
            // the foreground-service fallback for this path.
            val feedbackType = if (type == FeedbackType.FEEDBACK) "1" else "0"
            val rotation = module.deviceMetaInfo.orientation.rotation
            submitFeedbackReport(
                feedbackMessage, userId, email, rotation.toString(),
                currentScreenStr, feedbackType, "2", includeLogs,
                includeDiagnostics, attachmentsUriStr, false
            )
        }
    }

    /**
     * The preference is written before registering because registerSensor re-reads it; apply()
     * updates the in-memory value at once, so registration sees true.
     */
    fun enableShakeFeedback() {
        if (sdkEnabled) {
            setShakeForFeedbackEnabled(true)
            AppticsFeedbackModuleImpl.INSTANCE.shakeSensorRegistrar.registerSensor()
        }
    }

    fun disableShakeFeedback() {
        if (sdkEnabled) {
            setShakeForFeedbackEnabled(false)
            AppticsFeedbackModuleImpl.INSTANCE.shakeSensorRegistrar.unregisterSensor()
        }
    }

    fun enableAnonymousAlert() {
        setAnonymousAlertEnabled(true)
    }

    fun disableAnonymousAlert() {
        setAnonymousAlertEnabled(false)
    }

    /**
     * apply() updates memory immediately and writes to disk later, so the log line already reads
     * back the new value.
     */
    fun setAnonymousAlertEnabled(enable: Boolean) {
        sharedPreferences.edit()
            .putBoolean(
                "anonymousAlertPopup",
                enable,
            )
            .apply()
        DebugLogger.debug("AppticsFeedback - Updated isAnonymousAlertEnabled: ${isAnonymousAlertEnabled()}")
    }

    fun setShakeForFeedbackEnabled(enable: Boolean) {
        sharedPreferences.edit().putBoolean("dontShowShakePopUp", enable).apply()
        DebugLogger.debug("AppticsFeedback - Updated isShakeForFeedbackEnabled: ${isShakeForFeedbackEnabled()}")
    }

    /**
     * Both mask lists are cleared and only the one for the current orientation is refilled, so the
     * other is empty after each capture; each call overwrites the same cache file, and any
     * Throwable yields null, possibly after the masks were already cleared.
     */
    fun captureScreenshot(activity: Activity): File? {
        return try {
            val displayMetrics = DisplayMetrics()
            activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
            // ARGB_8888 uses 4 bytes per pixel, so a 1080x2400 display needs about 10.4 MB.
            val bitmap = Bitmap.createBitmap(displayMetrics.widthPixels, displayMetrics.heightPixels, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            activity.window.decorView.rootView.draw(canvas)
            portraitMaskPaths.clear()
            landscapeMaskPaths.clear()
            addTextFieldPaths(activity.window.decorView.rootView,
                if (activity.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) portraitMaskPaths else landscapeMaskPaths)
            val screenshotFile = File(appContext.cacheDir, "ZohoAppticsReportBug.png")
            val fos = FileOutputStream(screenshotFile)
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
            fos.flush()
            fos.close()
            screenshotFile
        } catch (e: Throwable) {
            DebugLogger.error("AppticsFeedback: \n" + e.stackTraceToString())
            null
        }
    }

    /**
     * Depth-first walk: each shown EditText adds a clockwise rectangle from its window position,
     * e.g. at (40,300) and 1000x120 it adds 40,300 to 1040,420. Hidden fields are skipped, and an
     * EditText's own children are never visited.
     */
    private fun addTextFieldPaths(view: View, paths: ArrayList<Path>) {
        if (view is EditText && view.isShown) {
            val location = IntArray(2)
            view.getLocationInWindow(location)
            val path = Path()
            path.addRect(location[0].toFloat(), location[1].toFloat(), (location[0] + view.width).toFloat(), (location[1] + view.height).toFloat(), Path.Direction.CW)
            paths.add(path)
        } else if (view is ViewGroup) {
            for (index in 0 until view.childCount) {
                addTextFieldPaths(view.getChildAt(index), paths)
            }
        }
    }

    /**
     * Submit Feedback Report
     * @param feedbackMessage The feedback message
     * @param userId The user ID if available
     * @param orientation The orientation of the device
     * @param screenName The name of the screen
     * @param type Feedback(1) Bug(0)
     */
    fun submitFeedbackReport(
        feedbackMessage: String,
        userId: String? = null,
        email: String? = null,
        orientation: String,
        screenName: String,
        type: String,
        source: String,
        includeLogs: Boolean,
        includeDiagnostics: Boolean,
        attachmentsUri: ArrayList<String> = ArrayList(),
        startServiceIfCannotEnqueue: Boolean = true,
    ) {
        // Diagnostic
        var diagnosticsLogStringBuilder: StringBuilder? = null
        // Each diagnostics item becomes its text plus a newline, with "------" inserted after
        // headers, so header "Device" gives "Device------\n"; the builder stays null when
        // diagnostics are excluded.
        if (includeDiagnostics) {
            DebugLogger.debug("AppticsFeedback - Include Diagnostics was enabled.")
            diagnosticsLogStringBuilder = StringBuilder()
            for (item in FeedbackLogStore.instance.getDiagnosticsItems()) {
                diagnosticsLogStringBuilder.append(item.getText())
                if (item.isHeader()) {
                    diagnosticsLogStringBuilder.append("------")
                }
                diagnosticsLogStringBuilder.append("\n")
            }
        }

        // Logs
        var logStringBuilder: StringBuilder? = null
        // Each log item is appended as one line; the builder stays null when logs are excluded.
        if (includeLogs) {
            DebugLogger.debug("AppticsFeedback - Include Logs was enabled.")
            logStringBuilder = StringBuilder()
            for (item in FeedbackLogStore.instance.getLogItems()) {
                logStringBuilder.append(item.getText()).append("\n")
            }
        }

        // Counts the builders present, not the lines: logs alone give 1, and both give 2.
        val logFileCount = (if (logStringBuilder != null) 1 else 0) +
                (if (diagnosticsLogStringBuilder != null) 1 else 0)

        val feedInfo = JSONObject()
        feedInfo.put("report", feedbackMessage)
        feedInfo.put("networkstatus", module.deviceMetaInfo.networkStatus)
        feedInfo.put("networkbandwidth", 0)
        feedInfo.put("orientation", orientation)
        feedInfo.put("battery", module.deviceMetaInfo.batteryLevel)
        feedInfo.put("edge", module.deviceMetaInfo.edgeStatus)
        feedInfo.put("ram", module.deviceMetaInfo.totalRam)
        feedInfo.put("screenname", screenName)
        feedInfo.put("sessionstarttime", module.deviceMetaInfo.sessionStartTime)
        // This counts the URI strings as passed, without checking that they resolve.
        feedInfo.put("attachmentcount", attachmentsUri.size)

        feedInfo.put("logfilecount", logFileCount)
        feedInfo.put("tag", "")
        feedInfo.put("type", type) // 0 or 1
        feedInfo.put("source", source)
        // The timestamp is taken when the metadata is built, not when it is sent.
        feedInfo.put("happendat", AppticsUtils.timeStamp())

        // The repository insert runs on IO, and its row ID is recorded before enqueueing so the
        // worker receives the stored entry's ID.
        CoroutineScope(Dispatchers.IO).launch {
            val rowId = feedbackRepository.createFeedbackEntry(
                feedInfo.toString(),
                userId,
                email,
                logStringBuilder,
                diagnosticsLogStringBuilder,
                attachmentsUri,
            )
            lastFeedbackRowId = rowId
            DebugLogger.debug("AppticsFeedback - Feedback Row ID: $lastFeedbackRowId")
            enqueueSendWork(rowId, startServiceIfCannotEnqueue)
        }
    }

    /**
     * Builds a one-shot job that runs only with a connected network and storage that is not low;
     * retries back off exponentially starting at 30 minutes.
     */
    private fun enqueueSendWork(rowId: Int, startServiceIfCannotEnqueue: Boolean) {
        // Pass data
        val data = Data.Builder()
            .putInt(feedbackRowIdKey, rowId)
            .build()

        // Add constraints
        val constraints = Constraints.Builder()
            .setRequiresStorageNotLow(true)
            .setRequiredNetworkType(NetworkType.CONNECTED).build()

        // create work request
        val request = OneTimeWorkRequest.Builder(SendFeedbackWorker::class.java)
            .setInputData(data)
            .setConstraints(constraints)
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.MINUTES)
            .build()

        // WorkManager.getInstance throws IllegalStateException when WorkManager is not
        // initialized, which is caught here.
        try {
            WorkManager.getInstance(appContext).enqueue(request)
            DebugLogger.debug("AppticsFeedback - Enqueue the WorkManager.")
        } catch (e: IllegalStateException) {
            DebugLogger.error("AppticsFeedback:\n" + e.stackTraceToString())

            // Fall back to a foreground service when WorkManager cannot enqueue
            if (startServiceIfCannotEnqueue) {
                // The service intent carries no row ID, unlike the work request.
                val service = Intent(appContext, SendFeedbackForegroundService::class.java)
                ContextCompat.startForegroundService(appContext, service)
                DebugLogger.debug("AppticsFeedback - Feedback foreground service started.")
            }
        }
    }

}
