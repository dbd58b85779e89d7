/*
 * Broadcast receiver for two actions on pending feedback: RETRY restarts the sending service, and
 * DELETE discards the most recent feedback row. Any other action is ignored.
 */
package com.zoho.apptics.feedback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.debuglog.DebugLogger;
import app.feedback.FeedbackManager;

public final class FeedbackReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling equals on the literal tolerates an intent with a null action.
        if ("RETRY".equals(intent.getAction())) {
            DebugLogger.debug("AppticsFeedback - Retry sending Feedback from Foreground Service.");
            Intent serviceIntent = new Intent(context, SendFeedbackForegroundService.class);
            // From Android O onward a foreground service must be started with
            // startForegroundService; older versions use startService. The return keeps the older
            // path from also running.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(serviceIntent);
                DebugLogger.debug("AppticsFeedback - Feedback sending foreground service has started.");
                return;
            }
            context.startService(serviceIntent);
            DebugLogger.debug("AppticsFeedback - Feedback sending service has started.");
        } else if ("DELETE".equals(intent.getAction())) {
            DebugLogger.debug("AppticsFeedback - Delete feedback from Foreground Service.");
            FeedbackManager feedbackManager = FeedbackManager.INSTANCE;
            // The row comes from FeedbackManager's last recorded id, not from the intent, so it
            // removes whichever feedback was stored last.
            feedbackManager.getFeedbackRepository().clearFeedbackById(feedbackManager.getLastFeedbackRowId());
        }
    }
}
