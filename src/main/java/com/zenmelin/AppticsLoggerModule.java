/*
 * Bridges JavaScript to the SDK's remote logger under the JavaScript name "APRemoteLoggerModule",
 * which differs from the class name. It switches remote logging on and off, reports synchronously
 * whether it is on, and forwards log lines tagged with function, file and line.
 */
package com.zenmelin;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import logger.RemoteLogger;

public class AppticsLoggerModule extends ReactContextBaseJavaModule {
  public static final String NAME = "APRemoteLoggerModule";

  @Override
  public String getName() {
    return NAME;
  }

  public AppticsLoggerModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @ReactMethod
  public void disableLogger() {
    RemoteLogger.disable();
  }

  @ReactMethod
  public void enableLogger() {
    RemoteLogger.enable();
  }

  @ReactMethod(isBlockingSynchronousMethod = true)
  public boolean isLoggerEnabled() {
    return RemoteLogger.isEnabled();
  }

  /**
   * Level names map to 1 through 5 in the order log, debug, info, warn, error, so "warn" becomes
   * 4, one below Log.WARN. lineNumber is passed on as the string JavaScript sent.
   */
  @ReactMethod
  public void logWithFileName(String functionName, String fileName, String lineNumber, String logLevel, String message) {

    // Maps the level name to the SDK's numeric log level
    int customLogLevel;
    if ("debug".equals(logLevel)) {
      customLogLevel = 2;
    } else if ("info".equals(logLevel)){
      customLogLevel = 3;
    } else if ("warn".equals(logLevel)){
      customLogLevel = 4;
    } else if ("error".equals(logLevel)){
      customLogLevel = 5;
    } else if ("log".equals(logLevel)){
      customLogLevel = 1;
    } else {
      // Unknown or null falls back to 2.
      customLogLevel = 2;
    }
    RemoteLogger.INSTANCE.logWithFileName(customLogLevel, message, fileName, lineNumber, functionName);

  }
}
