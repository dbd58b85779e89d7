/*
 * Mutable record for one file attached to a feedback entry: the owning feedback row, the file's
 * path, an upload-attempt counter, and three flags for the kind of attachment.
 */
package com.zoho.apptics.core.feedback;

/**
 * Attachment record with a fixed row id. The owning feedback row, file path and the diagnostics,
 * image and log-file flags are set afterwards through setters.
 */
public final class AttachmentEntity {
    private final int attachmentRowId;

    /**
     * Defaults to an empty string, so getFilePath returns non-null until a null is set.
     */
    private String filePath = "";

    /**
     * Stays 0 until setFeedbackRowId links the attachment to its feedback row.
     */
    private int feedbackRowId;

    /**
     * Nothing here increments it; a caller must read the count, add one and set it back.
     */
    private int uploadAttempts = 0;

    /**
     * The three kind flags are independent booleans, all false at first, and nothing here forces
     * exactly one to be true.
     */
    private boolean diagnostics = false;

    private boolean image = false;

    private boolean logFile = false;


    public int getAttachmentRowId() {
        return attachmentRowId;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getFeedbackRowId() {
        return feedbackRowId;
    }

    public int getUploadAttempts() {
        return uploadAttempts;
    }

    public boolean isDiagnostics() {
        return diagnostics;
    }

    public boolean isImage() {
        return image;
    }

    public boolean isLogFile() {
        return logFile;
    }

    public void setDiagnostics(boolean diagnostics) {
        this.diagnostics = diagnostics;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setImage(boolean image) {
        this.image = image;
    }

    public void setLogFile(boolean logFile) {
        this.logFile = logFile;
    }

    public void setFeedbackRowId(int feedbackRowId) {
        this.feedbackRowId = feedbackRowId;
    }


    public void setUploadAttempts(int uploadAttempts) {
        this.uploadAttempts = uploadAttempts;
    }

    public AttachmentEntity(int attachmentRowId) {
        this.attachmentRowId = attachmentRowId;
    }
}
