/*
 * Enumerates five status values, from INTITAL through RETRY, in this declaration order.
 */
package app.feedback;

public enum UploadStatus {
    INTITAL,
    SUCCESS,
    FAILURE,
    DELETE,
    RETRY
}
