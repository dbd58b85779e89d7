package com.zoho.apptics.core.feedback;

/**
 * Feedback record tied to a device row and a user row. Message, log path, status and attempt count
 * are filled in through setters.
 */
public final class FeedbackEntity {

    private final int deviceRowId;

    private final int userRowId;

    /**
     * Stays -1 until setSentTime is called.
     */
    private long sentTime = -1L;

    private String message = "";

    private String logPath = "";

    /**
     * Status and attempts both default to 0.
     */
    private int status;

    private int attempts;

    public int getDeviceRowId() {
        return deviceRowId;
    }

    public String getMessage() {
        return message;
    }

    public long getSentTime() {
        return sentTime;
    }

    public String getLogPath() {
        return logPath;
    }

    public int getStatus() {
        return status;
    }

    public int getAttempts() {
        return attempts;
    }

    public int getUserRowId() {
        return userRowId;
    }

    public void setMessage(String msg) {
        this.message = msg;
    }

    public void setSentTime(long time) {
        this.sentTime = time;
    }

    public void setLogPath(String logPath) {
        this.logPath = logPath;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setAttempts(int retry) {
        this.attempts = retry;
    }

    public FeedbackEntity(int deviceRowId, int userRowId) {
        this.deviceRowId = deviceRowId;
        this.userRowId = userRowId;
    }
}
