package sync

import events.EventPayload

/** The conversation's live channel. */
object ConversationSync {
    suspend fun send(conversationId: String, payload: EventPayload) {
        TODO("#8")
    }
}
