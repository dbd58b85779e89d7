/*
 * Value record for one ANR report, identified by device row, user row and timestamp, which are
 * fixed at construction. The trace, retry count and last-sent time stay mutable so they can change
 * after creation. Equality and hashing depend only on the three fixed fields.
 */
package com.zoho.apptics.core.exceptions;

public final class ANRStats {

    private final int deviceRowId;

    private final int userRowId;

    private final long timeStamp;

    private String anrTrace;

    private int retryCount;

    private long lastSentTime;

    private int errorCount = 0;

    public String getAnrTrace() {
        return anrTrace;
    }

    public int getDeviceRowId() {
        return deviceRowId;
    }


    public int getRetryCount() {
        return retryCount;
    }

    public long getLastSentTime() {
        return lastSentTime;
    }

    public int getErrorCount() {
        return errorCount;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public int getUserRowId() {
        return userRowId;
    }

    public void setAnrTrace(String anrTrace) {
        this.anrTrace = anrTrace;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setLastSentTime(long sentTime) {
        this.lastSentTime = sentTime;
    }


    /**
     * The trace starts as an empty string rather than null, so getAnrTrace returns a non-null
     * value until a null is passed to setAnrTrace; retryCount and lastSentTime start at 0.
     */
    public ANRStats(int deviceRowId, int userRowId, long timeStamp) {
        this.timeStamp = timeStamp;
        this.deviceRowId = deviceRowId;
        this.userRowId = userRowId;
        this.anrTrace = "";
    }

    /**
     * Only the three final fields are compared, so changing the trace or counters never changes
     * equality, and an instance keeps its place in a hash-based collection.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof ANRStats)) {
            return false;
        }

        ANRStats anrStats = (ANRStats) other;
        if (this.deviceRowId != anrStats.deviceRowId) {
            return false;
        }
        if (this.userRowId != anrStats.userRowId) {
            return false;
        }
        return this.timeStamp == anrStats.timeStamp;
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier combination of the same three fields equals uses; for device 1,
        // user 2, timestamp 3: (1*31+2)*31+3 = 1026.
        return ((((Integer.hashCode(deviceRowId) * 31) + Integer.hashCode(userRowId)) * 31) + Long.hashCode(timeStamp));
    }

    @Override
    public String toString() {
        // Omits the trace and counters, matching the fields that define identity.
        return "ANRStats(deviceRowId=" + this.deviceRowId + ", userRowId=" + this.userRowId + ", timeStamp=" + this.timeStamp + ')';
    }
}
