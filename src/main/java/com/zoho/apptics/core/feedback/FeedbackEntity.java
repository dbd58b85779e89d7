package com.zoho.apptics.core.feedback;

/**
 * Feedback record tied to a device row and a user row. Message, guest email, row id and attempt count
 * are filled in through setters.
 */
public final class FeedbackEntity {

    private final int deviceRowId;

    private final int userRowId;

    /**
     * The backend's id of the uploaded feedback; stays -1 until setFeedId is called.
     */
    private long feedId = -1L;

    private String message = "";

    private String guestEmail = "";

    /**
     * Row id and attempts both default to 0.
     */
    private int rowId;

    private int attempts;

    public int getDeviceRowId() {
        return deviceRowId;
    }

    public String getMessage() {
        return message;
    }

    public long getFeedId() {
        return feedId;
    }

    public String getGuestEmail() {
        return guestEmail;
    }

    public int getRowId() {
        return rowId;
    }

    public int getAttempts() {
        return attempts;
    }

    public int getUserRowId() {
        return userRowId;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setFeedId(long feedId) {
        this.feedId = feedId;
    }

    public void setGuestEmail(String guestEmail) {
        this.guestEmail = guestEmail;
    }

    public void setRowId(int rowId) {
        this.rowId = rowId;
    }

    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    public FeedbackEntity(int deviceRowId, int userRowId) {
        this.deviceRowId = deviceRowId;
        this.userRowId = userRowId;
    }
}
