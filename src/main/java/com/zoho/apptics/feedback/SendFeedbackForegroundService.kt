/*
 * Runs a feedback upload as a foreground service and reports its outcome in a notification.
 * Creating the service posts an ongoing progress notification. Each start command then launches a
 * coroutine on the IO dispatcher that syncs the row in FeedbackManager.lastFeedbackRowId, maps the
 * result to an UploadStatus and stops the service. The result is kept in the shared state field,
 * and onDestroy reads it to post either a success notice or a failure notice whose retry and
 * dismiss actions broadcast to FeedbackReceiver. All notifications use one channel and one id, so
 * each later notify replaces the one already posted under that id.
 */
package com.zoho.apptics.feedback

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.feedback.FeedbackManager
import app.feedback.StringIds
import app.feedback.UploadStatus
import oblalin.OblaLinHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SendFeedbackForegroundService : Service() {

    /**
     * The repository is resolved through RepositoryFactory on first use in sendFeedback, so
     * FeedbackManager.feedbackRepository is not read while the service is being constructed.
     */
    private val repository by lazy(RepositoryFactory)
    private val channelId = "apptics_feedback_channel"
    /**
     * Written by the upload coroutine and read in onDestroy; it keeps its initial value if the
     * service is destroyed before an upload finishes.
     */
    private var state: UploadStatus = UploadStatus.INTITAL
    /**
     * Shared by the foreground, success and failure notifications.
     */
    private var notificationId = 1
    /**
     * Separate request codes for the retry and delete broadcast PendingIntents built in
     * showFailureNotification.
     */
    private val retryRequestCode = 503
    private val deleteRequestCode = 204

    private fun buildForegroundNotification(): Notification {
        // From API 26 a notification needs an existing channel, so the channel is registered
        // before building; registering an id that already exists does not create a second channel.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.run {
                createNotificationChannel(
                    NotificationChannel(
                        channelId,
                        getString(StringIds.reportBugLabel),
                        NotificationManager.IMPORTANCE_LOW
                    )
                )
            }
        }
        val builder = if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
            Notification.Builder(this,channelId)
        else  Notification.Builder(this)

        return builder.setContentTitle(getString(StringIds.reportBugLabel))
            .setContentText(getString(StringIds.sendingLabel))
            .setProgress(100,1,true)
            .setSmallIcon(FeedbackManager.notificationIcon)
            .setPriority(Notification.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setOngoing(true)
            .build()
    }

    /**
     * Tapping Retry broadcasts action "RETRY" to FeedbackReceiver, and swiping the notification
     * away broadcasts "DELETE" through the delete intent.
     */
    private fun showFailureNotification(){
        val retryIntent = Intent(this, FeedbackReceiver::class.java).apply {
            action = "RETRY"
        }
        val retryPendingIntent: PendingIntent = PendingIntent.getBroadcast(this, retryRequestCode,
            retryIntent, PendingIntent.FLAG_MUTABLE)

        val deleteIntent = Intent(this, FeedbackReceiver::class.java).apply {
            action = "DELETE"
        }
        val deletePendingIntent: PendingIntent = PendingIntent.getBroadcast(this, deleteRequestCode,
            deleteIntent, PendingIntent.FLAG_MUTABLE)

        val builder = NotificationCompat.Builder(this, channelId) // Using NotificationCompat Builder

        builder.apply {
            setSmallIcon(FeedbackManager.notificationIcon)
            setContentTitle(getString(StringIds.failedLabel))
            setPriority(Notification.PRIORITY_DEFAULT)
            setDeleteIntent(deletePendingIntent) // Notify the receiver when dismissed
            addAction(0, getString(StringIds.retryLabel), retryPendingIntent) // Add retry action
        }

        with(getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager) {
            notify(notificationId, builder.build()) // Show retry option
        }
    }

    /**
     * Matches on the name of the repository result, so any status other than "SUCCESS" or "RETRY"
     * becomes FAILURE.
     */
    private suspend fun sendFeedback():UploadStatus{
        return when(repository.performSyncByIdWithRetry(FeedbackManager.lastFeedbackRowId).name){
            "SUCCESS" ->{
                UploadStatus.SUCCESS
            }
            "RETRY" ->{
                UploadStatus.RETRY
            }
            else ->{
                UploadStatus.FAILURE
            }
        }
    }
    private fun showSuccessNotification(){
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.run {
                createNotificationChannel(
                    NotificationChannel(
                        channelId,
                        getString(StringIds.reportBugLabel),
                        NotificationManager.IMPORTANCE_LOW
                    )
                )
            }
        }
        val builder = if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
            Notification.Builder(this,channelId)
        else
            Notification.Builder(this)

        // Progress (0, 0, false) removes the bar, and setOngoing(false) lets the user dismiss the
        // notice.
        builder.setContentTitle(getString(StringIds.reportBugLabel))
            .setContentText(getString(StringIds.successLabel))
            .setProgress(0,0,false)
            .setSmallIcon(FeedbackManager.notificationIcon)
            .setPriority(Notification.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setOngoing(false)
            .build()

        val notificationManager = NotificationManagerCompat.from(this)
        notificationManager.notify(notificationId, builder.build())

    }

    /**
     * Binding is not supported by this service.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        // The progress notification goes up as soon as the service is created, before any upload
        // starts.
        startForeground(notificationId, buildForegroundNotification())
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only a finished upload produces a notification; any other state is put back to INTITAL.
        when(state){
            UploadStatus.SUCCESS->{
                showSuccessNotification()
                // The row id is cleared only on success, so the failure paths keep it in
                // lastFeedbackRowId.
                FeedbackManager.lastFeedbackRowId = -1
            }
            UploadStatus.RETRY, UploadStatus.FAILURE ->{
                showFailureNotification()
            }
            else->{
                state = UploadStatus.INTITAL
            }
        }
    }


    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The upload runs off the main thread and onStartCommand returns at once; each start
        // command launches its own coroutine, and all of them write the same state field.
        CoroutineScope(Dispatchers.IO).launch {
            state = sendFeedback()
            // These are the three values sendFeedback can return, so stopSelf runs after every
            // upload.
            if(state == UploadStatus.SUCCESS||state == UploadStatus.RETRY||state == UploadStatus.FAILURE){
                stopSelf()
            }
        }
        // START_STICKY asks the system to recreate the service if it is killed; the intent is not
        // read here, so a recreated start also uploads lastFeedbackRowId.
        return START_STICKY

    }
    /**
     * Function object used as the lazy initializer for repository.
     */
    private object RepositoryFactory : () -> OblaLinHandler {
        override fun invoke(): OblaLinHandler {
            return FeedbackManager.feedbackRepository
        }

    }
}
