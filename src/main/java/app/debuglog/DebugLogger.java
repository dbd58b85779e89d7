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

    // Bit 2 of the mask means the throwable argument was left out
    public static void debugWithDefaults(DebugLogger debugLogger, String message, Throwable throwable, int mask, Object marker) {
        if ((mask & 2) != 0) {
            throwable = null;
        }
        debugLogger.debug(message, throwable);
    }

    /**
     * Same mask rule as debugWithDefaults: bit 2 drops the throwable. The marker argument is never
     * read.
     */
    public static void errorWithDefaults(DebugLogger debugLogger, String message, Throwable throwable, int mask, Object marker) {
        if ((mask & 2) != 0) {
            throwable = null;
        }
        debugLogger.error(message, throwable);
    }

    public static void debug(String message) {
        instance.debug(message, null);
    }

    public static void error(String message) {
        instance.error(message, null);
    }

    public final void debug(String message, Throwable throwable) {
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
