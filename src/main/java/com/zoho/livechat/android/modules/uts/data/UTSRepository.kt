/*
 * Sends a trigger request and turns the reply into a stored chat; the stored chat with the same
 * chat id, if any, is passed to toChat so its local chat id and unread count carry over.
 */
package com.zoho.livechat.android.modules.uts.data

import app.request.ResponseFetcher
import chat.upload.ApplicationStoreProvider
import com.google.gson.JsonObject
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import conversationsrepository.ConversationsRepository
import json.JsonUtil

/** Triggers (a chat started by the app's rules rather than the visitor) on the server. */
class UTSRepository {
    private val storage by lazy(ApplicationStoreProvider)
    private val conversationsRepository by lazy { ConversationsRepository() }

    /** Asks the server to run the trigger; the triggered chat is stored. */
    suspend fun initiateTrigger(chatId: String?, triggerActionId: String?, isAppTracker: Boolean): SalesIQResult<SalesIQChat> {
        // The visitor id is read from the store at call time, not when the repository is made.
        val params = mapOf(
            "chat_id" to chatId, "trigger_action_id" to triggerActionId, "is_app_tracker" to isAppTracker,
            "visitor_id" to storage.data.value.visitorId
        )
        return ResponseFetcher().fetchResponse("chat/uts/trigger", JsonUtil.getGson().toJson(params)).toResult {
            // The reply's data must be a JSON object; the chat is saved once it is converted.
            ConversationsRepository.toChat(it.data as JsonObject, conversationsRepository.chat(chatId))
                .also { chat -> conversationsRepository.saveChat(chat) }
        }
    }
}
