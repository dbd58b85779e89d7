/*
 * Gives React Native this library's native modules. createNativeModules builds a new instance of
 * each of the five module classes over the given context on every call, and createViewManagers
 * returns none.
 */
package com.zenmelin;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The package a React Native host app registers: the five modules JavaScript calls, and no view managers.
 */
public class AppticsPackage implements ReactPackage {

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    // Arrays.asList gives a fixed-size list, so adding or removing a module means editing this
    // call.
    return Arrays.<NativeModule>asList(
            new AppticsReactModule(reactContext),
            new AppticsAppUpdateModule(reactContext),
            new AppticsLoggerModule(reactContext),
            new AppticsRemoteConfigModule(reactContext),
            new AppticsFeedbackModule(reactContext));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }
}
