/*
 * Lets JavaScript drive the SDK's feedback features: opening the feedback and bug-report screens
 * on the current activity, toggling shake-to-feedback and the anonymous-user alert, and sending
 * feedback directly. It also adds logs, a log file and diagnostics to the shared log store, which
 * resetLogsAndDiagnostics empties.
 */
package com.zenmelin;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.module.annotations.ReactModule;

import app.feedback.FeedbackLogStore;
import app.feedback.FeedbackManager;

import java.io.File;
import java.util.ArrayList;

@ReactModule(name = AppticsFeedbackModule.NAME)
public class AppticsFeedbackModule extends ReactContextBaseJavaModule {
  public static final String NAME = "AppticsFeedbackModule";

  @Override
  public String getName() {
    return NAME;
  }

  public AppticsFeedbackModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  /**
   * Like reportBug, this does nothing when React has no current activity.
   */
  @ReactMethod
  public void openFeedback() {
    Activity activity = getCurrentActivity();
    if (activity != null) {
      FeedbackManager.INSTANCE.openFeedbackScreen(activity);
    }
  }

  @ReactMethod
  public void reportBug() {
    Activity activity = getCurrentActivity();
    if (activity != null) {
      FeedbackManager.INSTANCE.openBugReporterWithScreenshot(activity);
    }
  }

  @ReactMethod
  public void enableShakeForFeedback() {
    FeedbackManager.INSTANCE.enableShakeFeedback();
  }

  @ReactMethod
  public void disableShakeForFeedback() {
    FeedbackManager.INSTANCE.disableShakeFeedback();
  }

  /**
   * Each fileUrls entry is parsed into a Uri. An entry that throws while being read or parsed is
   * skipped and the rest still go through, and a null array sends an empty list. The report is
   * always sent with the FEEDBACK type, whatever the other flags say.
   */
  @ReactMethod
  public void sendFeedback(String description, boolean includeDeviceInfo, boolean includeCrashInfo, String emailID, boolean includeScreenshot, ReadableArray fileUrls) {
    ArrayList<Uri> fileLinks = new ArrayList<>();
    if (fileUrls != null) {
      for (int i = 0; i < fileUrls.size(); i++) {
        try {
          String url = fileUrls.getString(i);
          Uri uri = Uri.parse(url);
          fileLinks.add(uri);
        } catch (Exception ex) { }
      }
    }

    FeedbackManager.INSTANCE.sendFeedback(
            FeedbackManager.FeedbackType.FEEDBACK,
            description,
            includeDeviceInfo,
            includeCrashInfo,
            emailID,
            includeScreenshot,
            fileLinks
    );
  }

  @ReactMethod
  public void enableAnonymousUserAlert() {
    FeedbackManager.INSTANCE.enableAnonymousAlert();
  }

  @ReactMethod
  public void disableAnonymousUserAlert() {
    FeedbackManager.INSTANCE.disableAnonymousAlert();
  }

  /**
   * This method is synchronous, so JavaScript gets the boolean back directly instead of through a
   * promise.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  public boolean isAnonymousUserAlertEnabled() {
    return FeedbackManager.INSTANCE.isAnonymousAlertEnabled();
  }

  @ReactMethod
  public void addDiagnosticsInfo(String heading, String key, String value) {
    FeedbackLogStore.instance.addDiagnostic(heading, key, value);
  }

  /**
   * A path to a missing file is ignored. A null path makes new File throw inside the try, and that
   * is ignored too, so a bad path reaches neither the store nor the caller.
   */
  @ReactMethod
  public void addLogFile(String filePath) {
    try {
      File file = new File(filePath);
      if (file.exists()) {
        FeedbackLogStore.instance.setLogFile(file);
      }
    } catch (Exception ex) { }
  }
  /**
   * Levels map to android.util.Log constants, so "warn" gives Log.WARN (5) and "log" gives
   * Log.VERBOSE (2). Matching is exact and case-sensitive, so "Warn" falls to the debug default.
   */
  @ReactMethod
  public void addLog(String message, String level) {
    // Maps the level name to the SDK's numeric log level
    int logLevel;
    if ("debug".equals(level)) {
      logLevel = Log.DEBUG;
    } else if ("info".equals(level)) {
      logLevel = Log.INFO;
    } else if ("warn".equals(level)) {
      logLevel = Log.WARN;
    } else if ("error".equals(level)) {
      logLevel = Log.ERROR;
    } else if ("log".equals(level)) {
      logLevel = Log.VERBOSE;
    } else {
      // An unknown or null level falls back to debug; "log" maps lower, to verbose.
      logLevel = Log.DEBUG;
    }

    FeedbackLogStore.instance.log(message, logLevel);
  }

  @ReactMethod
  public void resetLogsAndDiagnostics() {
    FeedbackLogStore.instance.clearAll();
  }
}
