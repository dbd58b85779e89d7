package events

/**
 * A closed set of upload events, so a when over them can be exhaustive.
 */
sealed class UploadEvent {
    /** An attachment upload ended with the result code. */
    data class Finished(val resultCode: Int, val messageId: String?) : UploadEvent()
}
