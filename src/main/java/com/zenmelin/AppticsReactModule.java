/*
 * Main bridge between JavaScript and the SDK core. It starts the SDK, records events, screens and
 * the current user, forwards JavaScript errors and crash properties, and manages tracking status
 * and privacy screens. JavaScript objects reach the SDK as a JSONObject through reactToJSON, which
 * both addEvent and setCustomProperties use. Methods that show UI need a current activity that is
 * not finishing and do nothing otherwise.
 */
package com.zenmelin;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.module.annotations.ReactModule;
import com.zoho.apptics.crash.AppticsCrashTracker;
import com.zoho.apptics.crash.AppticsNonFatals;

import core.CoreManager;
import core.TrackingStatus;
import core.TrackingStatusManager;
import core.UserManager;

import analytics.PredefinedEvent;
import analytics.EventFactory;
import analytics.EventTracker;
import analytics.PrivacyManager;
import analytics.ScreenTracker;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

@ReactModule(name = AppticsReactModule.NAME)
public class AppticsReactModule extends ReactContextBaseJavaModule {
  public static final String NAME = "AppticsReactModule";

  @Override
  public String getName() {
    return NAME;
  }

  public AppticsReactModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  /**
   * Initializes with the current activity when there is one, and otherwise with the application
   * context; in both paths tracking is switched on before init. Only the application path catches
   * failures and logs them, while errors on the activity path are not caught here.
   */
  @ReactMethod
  public void init() throws IOException, JSONException {
    Activity activity = getCurrentActivity();
    if (activity != null) {
      PrivacyManager.INSTANCE.setTrackingEnabled(true);
      CoreManager.INSTANCE.initWithActivity(activity);
    } else {
      try {
        Application application = (Application) getReactApplicationContext().getApplicationContext();
        PrivacyManager.INSTANCE.setTrackingEnabled(true);
        CoreManager.INSTANCE.initWithApplication(application);
      } catch (Throwable e) {
        Log.e("Apptics", "Initialization Error", e);
      }
    }
  }

  /**
   * Copies a flat map of null, boolean, number and string values into a JSONObject. A null map
   * gives an empty object, and a nested map or array throws IllegalArgumentException. Every number
   * comes out as a double, so 3 becomes 3.0.
   */
  public static JSONObject reactToJSON(ReadableMap readableMap) throws JSONException {
    if (readableMap == null) {
      return new JSONObject();
    }
    JSONObject jsonObject = new JSONObject();
    ReadableMapKeySetIterator iterator = readableMap.keySetIterator();
    while (iterator.hasNextKey()) {
      String key = iterator.nextKey();
      ReadableType type = readableMap.getType(key);
      switch (type) {
        case Null:
          jsonObject.put(key, JSONObject.NULL);
          break;
        case Boolean:
          jsonObject.put(key, readableMap.getBoolean(key));
          break;
        case Number:
          double number = readableMap.getDouble(key);
          // JSONObject rejects NaN and infinite doubles, so they are stored as text, such as
          // "Infinity" or "NaN".
          if (Double.isNaN(number) || Double.isInfinite(number)) { jsonObject.put(key, String.valueOf(number));
          } else {
            jsonObject.put(key, number);
          }
          break;
        case String:
          jsonObject.put(key, readableMap.getString(key));
          break;
        default:
          throw new IllegalArgumentException("Unsupported readableMap");
      }
    }
    return jsonObject;
  }

  @ReactMethod
  public void addEvent(String eventName, String category, ReadableMap eventProperties) throws JSONException {
    // Names with the "ap_" prefix refer to the SDK's predefined events
    if (eventName.toLowerCase().startsWith("ap_")) {
      // The prefix test ignores case, so "AP_login" also takes this path. eventProperties are not
      // used here, and an event the factory cannot build (null) is dropped.
      PredefinedEvent event = EventFactory.INSTANCE.createEvent(eventName, category);
      if (event != null) {
        EventTracker.INSTANCE.trackEvent(event);
      }
    } else {
      EventTracker.INSTANCE.trackCustomEvent(eventName, category, reactToJSON(eventProperties));
    }
  }

  @ReactMethod
  public void trackScreenAttached(String screenName) {
    ScreenTracker.INSTANCE.attached(screenName);
  }

  @ReactMethod
  public void trackScreenDetached(String screenName) {
    ScreenTracker.INSTANCE.detached(screenName);
  }

  /**
   * A null or empty id is ignored, leaving any previously set user in place. isUserLoggedIn only
   * checks that the SDK's current user is non-null.
   */
  @ReactMethod
  public void setCurrentUser(String userId) {
    if (userId != null && !userId.isEmpty()) {
      UserManager.INSTANCE.setCurrentUser(userId);
    }
  }

  @ReactMethod(isBlockingSynchronousMethod = true)
  public Boolean isUserLoggedIn() {
    return UserManager.INSTANCE.getCurrentUser() != null;
  }

  @ReactMethod
  public void openSettings() {
    Activity activity = getCurrentActivity();
    if (activity != null && !activity.isFinishing()) {
      PrivacyManager.INSTANCE.openSettings(activity);
    }
  }

  @ReactMethod
  public void sendNonFatalJsException(String javaScriptStack, String exceptionMessage) {
    AppticsNonFatals.INSTANCE.sendNonFatalJsException(javaScriptStack, exceptionMessage);
  }

  @ReactMethod
  public void sendJSException(String javaScriptStack, String exceptionMessage) {
    AppticsCrashTracker.INSTANCE.sendJsException(javaScriptStack, exceptionMessage);
  }

  @ReactMethod
  public void setCustomProperties(ReadableMap readableMap) throws JSONException {
    AppticsCrashTracker.INSTANCE.setCustomProperties(reactToJSON(readableMap));
  }

  @ReactMethod
  public void showLastSessionCrashedPopup() {
    Activity activity = getCurrentActivity();
    if (activity != null && !activity.isFinishing()) {
      AppticsCrashTracker.INSTANCE.showLastSessionCrashedPopup(activity, true);
    }
  }

  /**
   * This method is synchronous and returns the numeric value of the current TrackingStatus, which
   * is the same number setTrackingStatus accepts.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  public int getTrackingStatus() {
    return TrackingStatusManager.INSTANCE.getState().getValue();
  }

  /**
   * Applies the first TrackingStatus whose value equals state; a number with no match leaves the
   * status unchanged.
   */
  @ReactMethod
  public void setTrackingStatus(int state) {
    for (TrackingStatus trackingStatus : TrackingStatus.values()) {
      if (trackingStatus.getValue() == state) {
        TrackingStatusManager.INSTANCE.setStatus(trackingStatus);
        break;
      }
    }
  }

  @ReactMethod
  public void showPrivacyReviewPopup() {
    Activity activity = getCurrentActivity();
    if (activity != null && !activity.isFinishing()) {
      PrivacyManager.showPrivacyReview(activity);
    }
  }

  @ReactMethod
  public void flush(){CoreManager.INSTANCE.flush();}
}
