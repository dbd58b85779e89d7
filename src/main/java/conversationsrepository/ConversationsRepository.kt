/*
 * Keeps chats in the shared store and syncs them with the server. Local writes replace the store's
 * data with updated copies of its chat and draft maps, keyed by chat id. Remote calls post JSON
 * params, convert the reply's conversation with toChat, save it, and save any message that came
 * with it; passing the stored chat to toChat keeps its local chat id and unread count.
 */
package conversationsrepository

import app.request.ResponseFetcher
import chat.upload.ApplicationStoreProvider
import com.google.gson.JsonObject
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.data.remote.responses.SalesIQResponse
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.conversations.domain.entities.LeaveMessageResponse
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.utils.LiveChatUtil
import conversationsusecases.GetFlowMessage
import errors.ConversationIgnoredError
import json.JsonUtil
import messagesrepository.MessagesRepository

/** The chats: kept in the store (with unread counts and drafts), started, joined and left on the server. */
class ConversationsRepository {
    private val storage by lazy(ApplicationStoreProvider)
    private val messagesRepository by lazy { MessagesRepository() }
    private val gson get() = JsonUtil.getGson()

    // Local

    fun chat(chatId: String?): SalesIQChat? = chatId?.let { storage.data.value.chats[it] }

    fun saveChat(chat: SalesIQChat) {
        // Replaces any chat with the same chat id; the store's visitor id takes the chat's, unless
        // the chat has none.
        storage.update { it.copy(chats = it.chats + (chat.chid to chat), visitorId = chat.visitorid ?: it.visitorId) }
    }

    fun setUnreadCount(chatId: String?, unreadCount: Int?): SalesIQResult<Unit> {
        // Only a stored chat can be updated; a null count is stored as 0.
        val chat = chat(chatId) ?: return SalesIQResult.failure(SalesIQResult.Error(message = "no chat $chatId"))
        saveChat(chat.copy(unreadCount = unreadCount ?: 0))
        return SalesIQResult.success(Unit)
    }

    fun saveDraft(chatId: String, message: String?) {
        // A null or empty draft removes the entry, so isFormContextStarted sees no form once the
        // temporary draft is cleared.
        storage.update { it.copy(drafts = if (message.isNullOrEmpty()) it.drafts - chatId else it.drafts + (chatId to message)) }
    }

    /** The draft typed in the pre-chat form becomes the chat's draft. */
    fun loadDraftFromForms(chatId: String) {
        storage.update { data ->
            val draft = data.drafts[LiveChatUtil.TEMP_CHAT_ID] ?: return@update data
            // Moves rather than copies: the temporary draft is removed, so the form no longer
            // counts as started, and any draft the chat had is overwritten; with no temporary
            // draft the store is unchanged.
            data.copy(drafts = data.drafts - LiveChatUtil.TEMP_CHAT_ID + (chatId to draft))
        }
    }

    /** The app's text for the chat state [type] (its flow messages come with the app's settings). */
    fun flowMessage(type: GetFlowMessage.Type): SalesIQResult<String> =
        storage.data.value.appData?.flowMessages?.get(type.name.lowercase())?.let { SalesIQResult.success(it) }
            ?: SalesIQResult.failure(SalesIQResult.Error(message = "no ${type.name} message"))

    // Remote

    private suspend fun fetch(endpoint: String, vararg params: Pair<String, Any?>): SalesIQResponse =
        ResponseFetcher().fetchResponse(endpoint, gson.toJson(mapOf(*params)))

    /** Stores the conversation the server answered with as a chat, and gives it. */
    private fun saveConversation(json: Any?, existing: SalesIQChat?): SalesIQChat =
        toChat(json as JsonObject, existing).also { saveChat(it) }

    /**
     * The reply carries the conversation and, optionally, the visitor's first question as a
     * message object, which is saved under the local chat id.
     */
    suspend fun start(
        acknowledgementKey: String,
        chatId: String?,
        departmentId: String,
        isBot: Boolean,
        isExternal: Boolean,
        initialMessage: String?,
        departmentName: String?,
        startChatParams: String?
    ): SalesIQResult<SalesIQChat> = fetch(
        "chat/conversations",
        "acknowledgement_key" to acknowledgementKey, "chat_id" to chatId,
        "visitor_id" to storage.data.value.visitorId, "department_id" to departmentId,
        "department_name" to departmentName, "is_bot" to isBot, "is_external" to isExternal,
        "question" to initialMessage, "start_chat_params" to startChatParams
    ).toResult { response ->
        val data = response.data as JsonObject
        // Saved first because the question message is built from the resulting chat id and
        // conversation id.
        val chat = saveConversation(data.get("conversation"), chat(chatId))
        // A missing or non-object question, such as JSON null, saves nothing.
        data.get("question")?.takeIf { it.isJsonObject }?.let {
            messagesRepository.save(chat.chid, listOf(messagesRepository.toMessage(chat.chid, chat.convID, it.asJsonObject)))
        }
        chat
    }

    /**
     * The stored chat is found by chat id, else by conversation id, so a conversation known only
     * by its conversation id keeps its local chat id after joining.
     */
    suspend fun join(chatId: String, conversationId: String): SalesIQResult<SalesIQChat> = fetch(
        "chat/conversations/$conversationId/join",
        "chat_id" to chatId, "visitor_id" to storage.data.value.visitorId
    ).toResult { saveConversation(it.data, chat(chatId) ?: LiveChatUtil.getChatFromConvID(conversationId)) }

    /** Leaves a message on a conversation nobody answered; ignored when it is already missed or closed. */
    suspend fun leaveAsMissed(
        chatId: String,
        acknowledgementKey: String,
        departmentId: String,
        message: String,
        visitorInfo: String?
    ): SalesIQResult<LeaveMessageResponse> {
        // The acknowledgement key is also tried as a conversation id when the chat id finds
        // nothing.
        val existing = chat(chatId) ?: LiveChatUtil.getChatFromConvID(acknowledgementKey)
        // Decided on the stored status before any request; a chat that is not stored at all goes
        // to the server.
        if (existing?.status == SalesIQChat.STATUS_MISSED || existing?.status == SalesIQChat.STATUS_CLOSED) {
            return SalesIQResult.failure(ConversationIgnoredError)
        }
        return fetch(
            "chat/conversations/$acknowledgementKey/missed",
            "chat_id" to chatId, "visitor_id" to storage.data.value.visitorId, "department_id" to departmentId,
            "message" to message, "visitor_info" to visitorInfo
        ).toResult { response ->
            val data = response.data as JsonObject
            val chat = saveConversation(data.get("conversation"), existing)
            data.get("message")?.takeIf { it.isJsonObject }?.let {
                messagesRepository.save(chat.chid, listOf(messagesRepository.toMessage(chat.chid, chat.convID, it.asJsonObject)))
            }
            // conversation_started counts only when it is present and true; absent means false.
            LeaveMessageResponse(chat.chid, data.get("conversation_started")?.asBoolean == true)
        }
    }

    /** Sends the visitor's rating of the chat; its feedback card then shows the rating. */
    suspend fun sendFeedback(chat: SalesIQChat, rating: Int, comment: String?): SalesIQResult<Unit> {
        // The reply's data is discarded; only success or failure matters.
        val result = fetch(
            "chat/conversations/${chat.convID}/feedback",
            "chat_id" to chat.chid, "rating" to rating, "comment" to comment
        ).toResult { }
        if (result.isSuccess) {
            // After a successful send, every feedback card in the chat, not only the latest, takes
            // the rating and comment; a failed send changes no card.
            messagesRepository.messagesOf(chat.chid).filter { it.type == Message.Type.Feedback }.forEach { card ->
                messagesRepository.update(chat.chid, card.id) {
                    // A card without an attachment gets a default one to carry the rating.
                    it.copy(attachment = (it.attachment ?: Message.Attachment()).copy(rating = rating), comment = comment)
                }
            }
        }
        return result
    }

    companion object {
        /** The local chat for a conversation the server sent (keeping the chat id and unread count of [existing]). */
        fun toChat(json: JsonObject, existing: SalesIQChat?): SalesIQChat {
            // JSON null and a missing field both read as null.
            fun string(name: String) = json.get(name)?.takeUnless { it.isJsonNull }?.asString
            val status = json.get("status")?.asInt ?: 0
            // The chat id comes from the existing chat, else the server's chat_id, else an empty
            // string, while rchatid holds the server's chat_id, possibly null. The waiting timer
            // starts at created_time only for a waiting chat and is 0 otherwise. The unread count
            // always comes from the existing chat, since the JSON's is not read.
            return SalesIQChat(
                chid = existing?.chid ?: string("chat_id").orEmpty(),
                convID = string("id"),
                visitorid = string("visitor_id"),
                rchatid = string("chat_id"),
                status = status,
                waitingTimerStartTime = if (status == SalesIQChat.STATUS_WAITING) json.get("created_time")?.asLong ?: 0 else 0,
                queuePosition = json.get("queue_position")?.asInt ?: 0,
                departmentName = string("department_name"),
                attenderName = string("attender_name"),
                unreadCount = existing?.unreadCount ?: 0,
                isBot = json.get("is_bot")?.asBoolean == true,
                triggered = json.get("triggered")?.asBoolean == true
            )
        }
    }
}
