package com.zoho.apptics.core.feedback;

/**
 * Attachment record with a fixed row id. The owning feedback row, file path and upload, encryption
 * and deletion flags are set afterwards through setters.
 */
public final class AttachmentEntity {
    private final int attachmentRowId;

    private String filePath = "";

    /**
     * Stays 0 until setFeedbackRowId is called, because the constructor does not link the
     * attachment to any feedback.
     */
    private int feedbackRowId;

    private int uploadAttempts = 0;

    private boolean encrypted = false;

    private boolean deleted = false;

    private boolean uploaded = false;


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

    public boolean getEncrypted() {
        return encrypted;
    }

    public boolean getDeleted() {
        return deleted;
    }

    public boolean getUploaded() {
        return uploaded;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public void setFilePath(String str) {
        this.filePath = str;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    public void setFeedbackRowId(int rowId) {
        this.feedbackRowId = rowId;
    }


    public void setUploadAttempts(int attempt) {
        this.uploadAttempts = attempt;
    }

    public AttachmentEntity(int attachmentRowId) {
        this.attachmentRowId = attachmentRowId;
    }
}
