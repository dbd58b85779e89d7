/*
 * Gives JavaScript read access to remote config values through a promise and lets it set values
 * for custom conditions.
 */
package com.zenmelin;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;

import remoteconfig.RemoteConfig;

@ReactModule(name = AppticsRemoteConfigModule.NAME)
public class AppticsRemoteConfigModule extends ReactContextBaseJavaModule {
  public static final String NAME = "APRemoteConfigModule";

  @Override
  public String getName() {
    return NAME;
  }

  public AppticsRemoteConfigModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  /**
   * Resolves with the value as a string, or rejects with code "ERROR" when the SDK returns null
   * for that name and those channel and localization flags.
   */
  @ReactMethod
  public void fetchValue(String configName, boolean isDevelopmentChannel, boolean isLocalizationsEnabled, Promise promise) {
    String value = RemoteConfig.INSTANCE.getValue(configName, isDevelopmentChannel, isLocalizationsEnabled);
    if (value == null) {
      promise.reject("ERROR", "Error while fetching value");
    } else {
      promise.resolve(value);
    }
  }

  @ReactMethod
  public void setCustomConditionValue(String conditionName, String configValue) {
    RemoteConfig.INSTANCE.setCustomConditionValue(conditionName, configValue);
  }

}
