/*
 * Turns accelerometer readings into shake gestures and, after enough shakes close together, offers
 * a feedback dialog on the current host activity. onSensorChanged computes the g-force and counts
 * shakes against timing windows, then calls showShakeDialog. That method either hands off to a
 * custom shake handler or builds an AlertDialog with a screenshot. The dialog's button and dismiss
 * callbacks forward to FeedbackManager, and FeedbackManager's shakeDialogShowing flag keeps a
 * second dialog from stacking on the first.
 */
package app.feedback;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import app.debuglog.DebugLogger;

import com.zoho.apptics.core.AppticsCore;
import com.zoho.apptics.core.AppticsUtils;
import com.zoho.apptics.core.LocaleHelper;

import com.zoho.apptics.feedback.ui.IZAFeedbackActivity;
import com.zoho.apptics.feedback.ui.IZAFeedbackDiagnosticsActivity;
import com.zoho.apptics.feedback.ui.IZAImageAnnotationActivity;

import kotlin.ExceptionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import java.io.File;

public final class ShakeDetector implements SensorEventListener {
    /**
     * A strong reading within 500 ms of the last counted shake is ignored, so one physical shake
     * that spans several sensor events counts once.
     */
    private final int minShakeGapMs = 500;
    /**
     * Time of the last counted shake, from AppticsUtils.timeStamp; starts at 0, so the first
     * strong reading always passes the gap check.
     */
    private long lastShakeTime;
    /**
     * When more than 2000 ms pass since the last counted shake, the count restarts.
     */
    private final int shakeWindowMs = 2000;
    private int shakeCount;

    /**
     * Does nothing when there is no host activity, when the host is one of the three feedback UI
     * activities, or when a shake dialog is already up.
     */
    private final void showShakeDialog() {
        FeedbackManager feedbackManager = FeedbackManager.INSTANCE;
        Activity currentActivity = feedbackManager.getHostActivity();
        if (currentActivity != null && !(currentActivity instanceof IZAFeedbackActivity) && !(currentActivity instanceof IZAFeedbackDiagnosticsActivity) && !(currentActivity instanceof IZAImageAnnotationActivity) && !feedbackManager.getShakeDialogShowing()) {
            // A registered shake handler replaces the built-in dialog entirely and receives the
            // current activity.
            if (FeedbackManager.getShakeHandler() != null) {
                Function1 shakeHandler = FeedbackManager.getShakeHandler();
                if (shakeHandler != null) {
                    shakeHandler.invoke(currentActivity);
                    return;
                }
                return;
            }
            try {
                // The app-supplied screenshot provider is tried first, with a capture of the
                // current activity as fallback; when both give null no dialog is shown.
                File file = feedbackManager.getScreenshotProvider().invoke();
                if (file == null && ((file = feedbackManager.captureScreenshot(currentActivity)) == null)) {
                    return;
                }
                File screenshot = file;
                // Button and title strings come from a locale-wrapped context, so they follow the
                // in-app locale rather than the system one.
                ContextWrapper wrapper = LocaleHelper.INSTANCE.wrapContext(currentActivity);
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(currentActivity, AppticsCore.config.getThemeResId());
                dialogBuilder.setTitle(wrapper.getResources().getString(StringIds.titleString));
                dialogBuilder.setPositiveButton(wrapper.getResources().getString(StringIds.reportBugLabel), (dialogInterface, which) -> {
                    ShakeDetector.onFeedbackClicked(currentActivity, dialogInterface, which);
                });
                dialogBuilder.setNegativeButton(wrapper.getResources().getString(StringIds.cancelLabel), (dialogInterface, which) -> {
                    ShakeDetector.onDismissClicked(dialogInterface, which);
                });
                // On FLAG_SECURE windows the screenshot option is only offered when getScreenshotOnSecureWindows() allows it
                if ((currentActivity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) == WindowManager.LayoutParams.FLAG_SECURE) {
                    // When this is false on a secure window, the dialog has only the report and
                    // cancel buttons.
                    if (FeedbackManager.getScreenshotOnSecureWindows()) {
                        dialogBuilder.setNeutralButton(wrapper.getResources().getString(StringIds.screenshotLabel), (dialogInterface, which) -> {
                            ShakeDetector.onAnnotateClicked(currentActivity, screenshot, dialogInterface, which);
                        });
                    }
                } else {
                    dialogBuilder.setNeutralButton(wrapper.getResources().getString(StringIds.screenshotLabel), (dialogInterface, which) -> {
                        ShakeDetector.onShareClicked(currentActivity, screenshot, dialogInterface, which);
                    });
                }
                Dialog shakeDialog = dialogBuilder.create();
                // Closing the dialog by dismiss or cancel clears the showing flag, so later shakes
                // can open it again.
                shakeDialog.setOnDismissListener(dialogInterface -> {
                    ShakeDetector.onDialogDismissed(dialogInterface);
                });
                shakeDialog.setOnCancelListener(dialogInterface -> {
                    ShakeDetector.onDialogCancelled(dialogInterface);
                });
                shakeDialog.show();
                // The flag is set only after show() returns, so an exception while building the
                // dialog leaves it false.
                feedbackManager.setShakeDialogShowing(true);
            } catch (Throwable th) {
                DebugLogger.error("AppticsFeedback: \n" + ExceptionsKt.stackTraceToString(th));
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (sensorEvent != null) {
            // Reads the first three values as the x, y and z axes, so the registered sensor must
            // deliver at least three values.
            float x = sensorEvent.values[0];
            float y = sensorEvent.values[1];
            float z = sensorEvent.values[2];
            // Acceleration per axis in units of standard gravity
            float gX = x / SensorManager.GRAVITY_EARTH;
            float gY = y / SensorManager.GRAVITY_EARTH;
            float gZ = z / SensorManager.GRAVITY_EARTH;
            float force = (float) Math.sqrt(gX * gX + gY * gY + gZ * gZ);
            FeedbackManager feedbackManager = FeedbackManager.INSTANCE;
            if (force > feedbackManager.getShakeThreshold()) {
                long now = AppticsUtils.timeStamp();
                // Example with a required count of 3: shakes at 1000, 1300 and 1600 ms count as 1,
                // skipped and 2; one at 4000 ms is more than 2000 ms after 1600, so the count
                // resets and becomes 1.
                if (this.minShakeGapMs + this.lastShakeTime <= now) {
                    if (this.lastShakeTime + this.shakeWindowMs < now) {
                        this.shakeCount = 0;
                    }
                    this.lastShakeTime = now;
                    int count = this.shakeCount + 1;
                    this.shakeCount = count;
                    // The count is reset on reaching the target even when shake-for-feedback is
                    // disabled, so turning it on later needs a full new series.
                    if (count >= feedbackManager.getRequiredShakeCount()) {
                        this.shakeCount = 0;
                        if (feedbackManager.isShakeForFeedbackEnabled()) {
                            showShakeDialog();
                        }
                    }
                }
            }
        }
    }

    private static final void onFeedbackClicked(Activity activity, DialogInterface dialogInterface, int which) {
        // Opens the feedback form over the activity that was current when the dialog was built,
        // passing the fixed argument "1".
        FeedbackManager.INSTANCE.openFeedbackActivity(activity, "1");
    }

    private static final void onDismissClicked(DialogInterface dialogInterface, int which) {
        // Choosing cancel turns shake-for-feedback off before notifying any registered cancel
        // listener.
        FeedbackManager.INSTANCE.setShakeForFeedbackEnabled(false);
        Function0 callback = FeedbackManager.getShakeCancelListener();
        if (callback != null) {
            callback.invoke();
        }
    }

    private static final void onAnnotateClicked(Activity activity, File file, DialogInterface dialogInterface, int which) {
        // Opens the annotator on the captured screenshot under a fixed output file name.
        FeedbackManager.INSTANCE.openImageAnnotator(activity, Uri.fromFile(file), "ZohoAppticsReportBug.png");
    }

    private static final void onShareClicked(Activity activity, File file, DialogInterface dialogInterface, int which) {
        // Takes the same action as onAnnotateClicked, with the same fixed file name.
        FeedbackManager.INSTANCE.openImageAnnotator(activity, Uri.fromFile(file), "ZohoAppticsReportBug.png");
    }

    private static final void onDialogDismissed(DialogInterface dialogInterface) {
        FeedbackManager.INSTANCE.setShakeDialogShowing(false);
    }

    private static final void onDialogCancelled(DialogInterface dialogInterface) {
        FeedbackManager.INSTANCE.setShakeDialogShowing(false);
    }
}
