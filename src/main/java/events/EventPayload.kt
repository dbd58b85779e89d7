/*
 * Wraps an upload event so it can be sent over the conversation's channel.
 */
package events

/** An event as it is sent over the conversation's live channel. */
data class EventPayload(val event: UploadEvent) {
    companion object {
        fun create(event: UploadEvent): EventPayload = EventPayload(event)
    }
}
