/*
 * Writes to android.util.Log only while Apptics debug logging is switched on. The static
 * one-argument helpers forward to the shared instance with a null throwable.
 */
package app.debuglog;

import android.util.Log;

import com.zoho.apptics.core.AppticsCore;

/**
 * Singleton wrapper over android.util.Log using the "Apptics Debug" tag; both methods write only
 * when AppticsCore.config.isDebugLogEnabled() returns true.
 */
public final class DebugLogger {
    public static final DebugLogger instance = new DebugLogger();

    private DebugLogger() {
    }

    public static void debug(String message) {
        instance.debug(message, null);
    }

    public static void error(String message) {
        instance.error(message, null);
    }

    public final void debug(String message, Throwable throwable) {
        // The flag is read on every call, so switching debug logging on or off takes effect on the
        // next message without recreating anything.
        if (AppticsCore.config.isDebugLogEnabled()) {
            Log.d("Apptics Debug", message, throwable);
        }
    }

    public final void error(String message, Throwable throwable) {
        if (AppticsCore.config.isDebugLogEnabled()) {
            Log.e("Apptics Debug", message, throwable);
        }
    }
}
