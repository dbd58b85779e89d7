package com.zoho.apptics.feedback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import kotlin.jvm.internal.Intrinsics;

import app.debuglog.DebugLogger;
import app.feedback.FeedbackManager;

/**
 * Handles the RETRY and DELETE actions and ignores any other action.
 */
public final class FeedbackReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intrinsics.areEqual(intent.getAction(), "RETRY")) {
            DebugLogger debugLogger = DebugLogger.instance;
            DebugLogger.debugWithDefaults(debugLogger, "AppticsFeedback - Retry sending Feedback from Foreground Service.", null, 2, null);
            Intent serviceIntent = new Intent(context, SendFeedbackForegroundService.class);
            // From API 26, this service must be started with startForegroundService. It must then
            // call startForeground promptly, or the system stops the app.
            if (Build.VERSION.SDK_INT >= 26) {
                context.startForegroundService(serviceIntent);
                DebugLogger.debugWithDefaults(debugLogger, "AppticsFeedback - Feedback sending foreground service has started.", null, 2, null);
                return;
            }
            context.startService(serviceIntent);
            DebugLogger.debugWithDefaults(debugLogger, "AppticsFeedback - Feedback sending service has started.", null, 2, null);
        } else if (Intrinsics.areEqual(intent.getAction(), "DELETE")) {
            DebugLogger.debugWithDefaults(DebugLogger.instance, "AppticsFeedback - Delete feedback from Foreground Service.", null, 2, null);
            FeedbackManager feedbackManager = FeedbackManager.INSTANCE;
            // Deletes only the most recent feedback row, not a row carried in the intent.
            feedbackManager.getFeedbackRepository().clearFeedbackById(feedbackManager.getLastFeedbackRowId());
        }
    }
}
