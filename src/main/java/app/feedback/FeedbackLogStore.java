/*
 * Collects in-memory log lines and grouped diagnostic entries for one session, plus an optional
 * log file, and turns them into FeedbackInfoItem lists for display. Writers and readers of the log
 * list share logLock. Writers and readers of the diagnostics map share diagnosticsLock. Both
 * collections are bounded so that a long session cannot grow them without limit. clearAll empties
 * everything for a new session.
 */
package app.feedback;

import android.util.Log;

import app.debuglog.DebugLogger;
import app.items.FeedbackInfoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class FeedbackLogStore {
    public static final FeedbackLogStore instance = new FeedbackLogStore();

    /**
     * Guards logLines and the read of logFile in getLogItems.
     */
    private static final Object logLock = new Object();
    /**
     * Guards diagnosticInfo for adding, listing and clearing.
     */
    private static final Object diagnosticsLock = new Object();

    /**
     * Holds at most 500 prefixed log strings, oldest first.
     */
    private static final ArrayList logLines;

    /**
     * Maps a heading string to an ArrayList of "key\nvalue" strings, each list capped at 100
     * entries.
     */
    private static final HashMap diagnosticInfo;

    /**
     * When set, getLogItems reads this file instead of logLines.
     */
    private static File logFile;

    private FeedbackLogStore() {
    }

    /**
     * Reached only through log(), which supplies the level prefix.
     */
    private final void appendLog(String line) {
        synchronized (logLock) {
            ArrayList lines = logLines;
            // Dropping index 0 before adding keeps the list at 500 or fewer; the 501st line evicts
            // the first.
            if (lines.size() == 500) {
                DebugLogger.debug("AppticsFeedback - Log list size was 500. Removed 0 th index from the log list.");
                lines.remove(0);
            }
            lines.add(line);
            DebugLogger.debug("AppticsFeedback - Log has been added.");
        }
    }

    public final void addDiagnostic(String heading, String key, String value) {
        ArrayList entries;
        synchronized (diagnosticsLock) {
            HashMap hashMap = diagnosticInfo;
            // An unknown heading starts a new list, and the existing heading's list is appended to
            // otherwise.
            if (hashMap.get(heading) == null) {
                // Eviction runs only above 20, so the map can hold up to 21 headings: at 21 one is
                // removed before the new one makes 21 again. The removed key is the first in
                // HashMap iteration order, which is not insertion order.
                if (hashMap.size() > 20) {
                    Set keySet = hashMap.keySet();
                    hashMap.remove(kotlin.collections.CollectionsKt.elementAt(keySet, 0));
                }
                ArrayList newList = new ArrayList();
                newList.add(key + "\n" + value);
                hashMap.put(heading, newList);
            } else {
                entries = (ArrayList) hashMap.get(heading);
                // At 100 entries the oldest entry is dropped first, so each heading keeps its
                // latest 100.
                if (entries.size() == 100) {
                    entries.remove(0);
                }
                entries.add(key + "\n" + value);
            }
            DebugLogger.debug("AppticsFeedback - Diagnostics info has been added.");
        }
    }

    /**
     * A file that is missing or reaches 1,000,000 bytes is rejected, and any earlier log file
     * stays in place.
     */
    public final void setLogFile(File file) {
        if (file.exists() && file.length() < 1000000) {
            logFile = file;
            DebugLogger.debug("AppticsFeedback - Log file has been added.");
        } else {
            DebugLogger.debug("AppticsFeedback - Log limit has been exceeded.");
        }
    }

    /**
     * Flattens the map into one heading item, flagged true, followed by one item per entry,
     * flagged false; heading order follows HashMap iteration.
     */
    public final ArrayList<FeedbackInfoItem> getDiagnosticsItems() {
        synchronized (diagnosticsLock) {
            ArrayList<FeedbackInfoItem> items = new ArrayList<>();
            for (Map.Entry entry : (Iterable<Map.Entry>) diagnosticInfo.entrySet()) {
                String heading = (String) entry.getKey();
                items.add(new FeedbackInfoItem(heading, true));
                Iterable<String> infos = (Iterable) entry.getValue();
                for (String info : infos) {
                    items.add(new FeedbackInfoItem(info, false));
                }
            }
            return items;
        }
    }

    public final ArrayList<FeedbackInfoItem> getLogItems() {
        synchronized (logLock) {
            ArrayList<FeedbackInfoItem> items = new ArrayList<>();
            File file = logFile;
            // A file, once set, takes precedence completely, and the in-memory lines are not
            // included in that case.
            if (file != null) {
                // forEachLine hands each UTF-8 line to LogLineCollector, which appends it to items
                // as a non-heading entry.
                kotlin.io.FilesKt.forEachLine(file, kotlin.text.Charsets.UTF_8, new LogLineCollector(items));
            } else {
                for (String line : (ArrayList<String>) logLines) {
                    items.add(new FeedbackInfoItem(line, false));
                }
            }
            return items;
        }
    }

    /**
     * Reads the map without taking diagnosticsLock.
     */
    public final boolean hasDiagnostics() {
        return !diagnosticInfo.isEmpty();
    }

    public final boolean hasLogs() {
        // True when lines are buffered or a file was accepted, even if the file itself has no
        // lines.
        return !logLines.isEmpty() || logFile != null;
    }

    public final void clearAll() {
        // logFile is cleared outside logLock, before the in-memory list is emptied.
        logFile = null;
        synchronized (logLock) {
            logLines.clear();
            DebugLogger.debug("AppticsFeedback - clears all accumulated logs in this session.");
        }
        synchronized (diagnosticsLock) {
            DebugLogger.debug("AppticsFeedback - clears all accumulated diagnostics in this session.");
            diagnosticInfo.clear();
        }
    }

    // logType follows the android.util.Log priorities (2 = VERBOSE ... 6 = ERROR)
    public final void log(String log, int logType) {
        // Any failure, including an unknown logType, is caught below and logged, so the caller
        // never sees an exception and nothing is appended.
        try {
            String line = null;
            // Each level echoes to Logcat only when debug logging is on, but is always stored with
            // its prefix; for example, logType 5 with "disk low" stores "W/disk low".
            switch (logType) {
                case 2:
                    if (com.zoho.apptics.core.AppticsCore.config.isDebugLogEnabled()) {
                        Log.v("V/", log);
                    }
                    line = "V/" + log;
                    break;
                case 3:
                    if (com.zoho.apptics.core.AppticsCore.config.isDebugLogEnabled()) {
                        Log.d("D/", log);
                    }
                    line = "D/" + log;
                    break;
                case 4:
                    if (com.zoho.apptics.core.AppticsCore.config.isDebugLogEnabled()) {
                        Log.i("I/", log);
                    }
                    line = "I/" + log;
                    break;
                case 5:
                    if (com.zoho.apptics.core.AppticsCore.config.isDebugLogEnabled()) {
                        Log.w("W/", log);
                    }
                    line = "W/" + log;
                    break;
                case 6:
                    if (com.zoho.apptics.core.AppticsCore.config.isDebugLogEnabled()) {
                        Log.e("E/", log);
                    }
                    line = "E/" + log;
                    break;
                default:
                    // Values outside 2–6 end up in the catch block, skipping appendLog.
                    throw new RuntimeException("logType " + logType + " is invalid");
            }
            appendLog(line);
        } catch (Exception e) {
            DebugLogger.error("AppticsFeedback:\n " + kotlin.ExceptionsKt.stackTraceToString(e));
        }
    }

    static {
        // Both collections are created once per process and shared by every caller through the
        // static fields.
        logLines = new ArrayList();
        diagnosticInfo = new HashMap();
    }
}
