/*
 * Exposes the SDK's in-app update feature to JavaScript as a React Native module registered under
 * NAME. JavaScript can set the Play Store install rule, ask for pending update details through a
 * promise, report how the user answered an update alert, and ask the SDK to show that alert on the
 * current screen. Each method hands straight off to the shared update singleton, and the module
 * keeps no state of its own.
 */
package com.zenmelin;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.module.annotations.ReactModule;

import com.zoho.apptics.appupdates.AppticsAppUpdates;

import updates.AppUpdateInfo;

@ReactModule(name = AppticsAppUpdateModule.NAME)
public class AppticsAppUpdateModule extends ReactContextBaseJavaModule {
  public static final String NAME = "AppticsAppUpdateModule";

  @Override
  public String getName() {
    return NAME;
  }

  public AppticsAppUpdateModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @ReactMethod
  public void disableUpdateIfNotInstalledFromPlayStore(Boolean disableUpdateIfNotInstalledFromPlayStore) {
    AppticsAppUpdates.INSTANCE.disableUpdateIfNotInstalledFromPlayStore(disableUpdateIfNotInstalledFromPlayStore);
  }

  /**
   * Resolves the promise with a map of update details, or rejects it with code "ERROR" when the
   * SDK reports no update. The keys mix casing ("updateid", "featureTitle"), so JavaScript must
   * read them exactly as written. forceInDays and alertType arrive as numbers, and every other
   * field, reminderDays included, arrives as a string.
   */
  @ReactMethod
  public void checkForUpdate(Promise promise) {
    AppUpdateInfo updateInfo = AppticsAppUpdates.INSTANCE.checkForUpdate();

    if (updateInfo == null) {
      promise.reject("ERROR", "No update found");
      return;
    }

    WritableMap result = new WritableNativeMap();
    result.putString("updateid", updateInfo.getUpdateId());
    result.putString("currentversion", updateInfo.getCurrentVersion());
    result.putString("featureTitle", updateInfo.getFeatureTitle());
    result.putString("features", updateInfo.getFeatures());
    result.putString("remindMeLaterText", updateInfo.getRemindMeLaterText());
    result.putString("updateNowText", updateInfo.getUpdateNowText());
    result.putString("neverAgainText", updateInfo.getNeverAgainText());
    result.putString("option", updateInfo.getOption());
    result.putString("reminderDays", updateInfo.getReminderDays());
    result.putInt("forceInDays", updateInfo.getForceInDays());
    result.putInt("alertType", updateInfo.getAlertType());
    result.putString("customStoreUrl", updateInfo.getCustomStoreUrl());
    promise.resolve(result);
  }

  @ReactMethod
  public void sendUpdatesEngagementStats(String option, String alertType) {
    AppticsAppUpdates.AlertType customAlertType = null;
    // The first constant whose code equals alertType is chosen. A null or unmatched alertType
    // leaves customAlertType null, and the stats are dropped without error.
    for (AppticsAppUpdates.AlertType type : AppticsAppUpdates.AlertType.values()) {
      if(type.getCode().equals(alertType)){
        customAlertType = type;
        break;
      }
    }
    if (customAlertType != null) {
      AppticsAppUpdates.INSTANCE.sendUpdatesEngagementStats(option, customAlertType);
    }
  }

  /**
   * Works only when the current activity is an AppCompatActivity; with no activity, or another
   * kind, the call does nothing. React methods run off the UI thread, so the alert call is posted
   * to it with runOnUiThread.
   */
  @ReactMethod
  public void showNewVersionAlert() {
    Activity activity = getCurrentActivity();
    if (activity instanceof AppCompatActivity) {
      activity.runOnUiThread(() ->
      {
        AppticsAppUpdates.INSTANCE.showNewVersionAlert((AppCompatActivity) activity);
      });
    }
  }
}
