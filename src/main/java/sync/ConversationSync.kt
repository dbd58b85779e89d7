/*
 * Posts an event's JSON to the conversation's events path on the chat server. A failed response is
 * only logged, so callers never learn that it failed.
 */
package sync

import app.request.ResponseFetcher
import com.zoho.livechat.android.utils.LiveChatUtil
import events.EventPayload
import json.JsonUtil

/** The conversation's live channel. */
object ConversationSync {
    /** Sends the event to the conversation's channel on the chat server. */
    suspend fun send(conversationId: String, payload: EventPayload) {
        val response = ResponseFetcher().fetchResponse("chat/conversations/$conversationId/events", JsonUtil.getGson().toJson(payload))
        // The log carries the response code so a failed send can still be traced.
        if (!response.isSuccess) LiveChatUtil.log("The event could not be sent to conversation $conversationId (${response.code})")
    }
}
