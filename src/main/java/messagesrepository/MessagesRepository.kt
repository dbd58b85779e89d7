/*
 * Keeps chat messages in a shared store and syncs them with the chat server. Local reads take a
 * snapshot from storage.data.value, and every write goes through storage.update with a transform
 * that returns a changed copy, so lists are replaced rather than edited in place. Remote methods
 * post through fetch, turn the server's JSON into messages with toMessage, and then write the
 * server's copy back with save or update. Upload progress is kept apart, in a flow in the
 * companion, and is joined with stored messages only in observeProgress.
 */
package messagesrepository

import android.util.Base64
import api.ApiService
import app.request.ResponseFetcher
import chat.upload.ApplicationStoreProvider
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.data.remote.responses.ErrorResponseParser
import com.zoho.livechat.android.modules.common.data.remote.responses.SalesIQResponse
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.MessageSyncData
import com.zoho.livechat.android.utils.FileUtil
import com.zoho.livechat.android.utils.UploadJobsHolder
import errors.MessageIgnoredError
import errors.TranscriptIgnoredError
import injection.AppInjector
import json.JsonUtil
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import messagesusecases.SyncMessagesTranscript
import okhttp3.MediaType
import okhttp3.MultipartBody
import storage.AppData
import java.io.File

/**
 * The messages of the chats: the local side keeps them in the store (storage.ChatStorage), the remote side
 * talks to the chat server through ResponseFetcher.
 */
class MessagesRepository {
    /**
     * Created on first access by calling ApplicationStoreProvider.
     */
    private val storage by lazy(ApplicationStoreProvider)
    private val gson get() = JsonUtil.getGson()

    // Local

    /** The chat id of a chat known by its id or its conversation id (the id itself when no chat has it). */
    fun chatIdOf(id: String?): String? = id?.let {
        val chats = storage.data.value.chats
        // The id is tried in order: as a chat key, then as a chat's conversation id, then returned
        // unchanged. Example: "v9", where chat "c1" has convID "v9", gives "c1", while an unknown
        // "x" gives "x".
        chats[it]?.chid ?: chats.values.find { chat -> chat.convID == it }?.chid ?: it
    }

    fun chat(chatId: String?): SalesIQChat? = chatId?.let { storage.data.value.chats[it] }

    fun appData(): AppData? = storage.data.value.appData

    /**
     * An unknown chat gives an empty list, never null.
     */
    fun messagesOf(chatId: String): List<Message> = storage.data.value.messages[chatId].orEmpty()

    /** The chat's messages, newest first, as they change. */
    fun observe(chatId: String): Flow<List<Message>> = storage.data
        .map { data -> data.messages[chatId].orEmpty().sortedByDescending { it.serverTime } }
        .distinctUntilChanged()

    fun find(chatId: String, messageId: String): Message? = messagesOf(chatId).find { it.id == messageId }

    fun findByUniqueId(chatId: String, uniqueId: String?): Message? =
        uniqueId?.takeIf { it.isNotEmpty() }?.let { uid -> messagesOf(chatId).find { it.uniqueID == uid } }

    /** Stores the messages: each replaces the stored one with its id, or is added. */
    fun save(chatId: String, messages: List<Message>) {
        storage.update { data ->
            val stored = data.messages[chatId].orEmpty().associateBy { it.id } + messages.associateBy { it.id }
            data.copy(messages = data.messages + (chatId to stored.values.toList()))
        }
    }

    fun update(chatId: String, messageId: String, transform: (Message) -> Message) {
        storage.update { data ->
            val messages = data.messages[chatId] ?: return@update data
            data.copy(messages = data.messages + (chatId to messages.map { if (it.id == messageId) transform(it) else it }))
        }
    }

    fun delete(chatId: String, predicate: (Message) -> Boolean) {
        storage.update { data ->
            val messages = data.messages[chatId] ?: return@update data
            data.copy(messages = data.messages + (chatId to messages.filterNot(predicate)))
        }
    }

    /**
     * A chat that was never synced gives a default MessageSyncData.
     */
    fun syncData(chatId: String): MessageSyncData = storage.data.value.syncData[chatId] ?: MessageSyncData()

    fun setSyncTime(chatId: String, time: Long) {
        storage.update { it.copy(syncTimes = it.syncTimes + (chatId to time)) }
    }

    fun incrementUnreadCount(chatId: String) {
        storage.update { data ->
            val chat = data.chats[chatId] ?: return@update data
            // An unknown chat id changes nothing.
            data.copy(chats = data.chats + (chatId to chat.copy(unreadCount = chat.unreadCount + 1)))
        }
    }

    fun setProgress(chatId: String, messageId: String, value: Int?) {
        progress.value = progress.value.let { all ->
            val ofChat = all[chatId].orEmpty().let { if (value == null) it - messageId else it + (messageId to value) }
            all + (chatId to ofChat)
        }
    }

    /** The chat's messages with an upload in flight, each carrying its progress. */
    fun observeProgress(chatId: String): Flow<List<Message>> = combine(storage.data, progress) { data, progress ->
        progress[chatId].orEmpty().mapNotNull { (id, value) ->
            data.messages[chatId]?.find { it.id == id }?.copy(progress = value)
        }
    }

    /** The feedback card of the chat is older than the app's feedback window (never, without a window). */
    fun isFeedbackExpired(chatId: String): Boolean {
        // Times are compared with System.currentTimeMillis, so the window and serverTime are in
        // milliseconds. Example: with the newest card at 1000 and a window of 500, the card counts
        // as expired from 1501 on. A chat with no feedback card gives false.
        val window = appData()?.feedbackExpiryTime ?: return false
        val cardTime = messagesOf(chatId).filter { it.type == Message.Type.Feedback }
            .mapNotNull { it.serverTime }.maxOrNull() ?: return false
        return cardTime + window < System.currentTimeMillis()
    }

    /** Cancels the message's send job and, once it has stopped, marks the message failed unless it was sent. */
    suspend fun cancelTransfer(chatId: String, messageId: String) {
        // The job key is chatId + "_" + messageId. Progress is cleared and the status set only
        // after the job has stopped, and these two steps still run when there is no job.
        UploadJobsHolder.uploadJobs.remove(chatId + "_" + messageId)?.cancelAndJoin()
        setProgress(chatId, messageId, null)
        update(chatId, messageId) { if (it.status == Message.Status.Sent) it else it.copy(status = Message.Status.Failure) }
    }

    // Remote

    private suspend fun fetch(endpoint: String, vararg params: Pair<String, Any?>): SalesIQResponse =
        ResponseFetcher().fetchResponse(endpoint, gson.toJson(mapOf(*params)))

    /** The local form of a message the server sent (local-only parts of a stored copy are kept). */
    fun toMessage(chatId: String, conversationId: String?, json: JsonObject): Message {
        // The server's own id becomes uniqueID. The local id is the echoed client_message_id when
        // there is one, so the server copy lands on the entry that send stored.
        val uniqueId = json.string("id").orEmpty()
        val clientId = json.string("client_message_id")
        // The stored copy is matched by either id, so local-only fields such as client time, file
        // path and extras survive the replacement.
        val local = messagesOf(chatId).find { it.id == (clientId ?: uniqueId) || it.uniqueID == uniqueId }
        val attachment = json.get("attachment")?.takeIf { it.isJsonObject }
            ?.let { gson.fromJson(it, Message.Attachment::class.java) }
        // An unknown or missing type falls back to Text, because valueOf throws. A missing
        // "edited" counts as false and a missing server time stays null. The server's attachment
        // takes the stored file path, and when the server sends no attachment the stored one is
        // kept.
        return Message(
            id = clientId ?: uniqueId,
            chatId = chatId,
            uniqueID = uniqueId,
            conversationId = conversationId,
            type = runCatching { Message.Type.valueOf(json.string("type").orEmpty()) }.getOrDefault(Message.Type.Text),
            status = Message.Status.Sent,
            content = json.string("message"),
            clientTime = local?.clientTime,
            serverTime = json.get("server_time")?.asLong,
            fromOperator = json.string("sender") == "operator",
            senderName = json.string("sender_name"),
            isEdited = json.get("edited")?.asBoolean == true,
            attachment = attachment?.copy(path = local?.attachment?.path) ?: local?.attachment,
            extras = local?.extras,
            respondedMessage = findByUniqueId(chatId, json.string("reply_to")) ?: local?.respondedMessage
        )
    }

    /**
     * Sends a message: stores it as sending, uploads its file (a message carries one), posts it, and stores
     * the server's copy, or marks it failed.
     */
    suspend fun send(
        message: Message,
        visitorId: String?,
        file: File?,
        respondedMessage: Message.RespondedMessage?
    ): SalesIQResult<Message> {
        // Without a conversation id nothing is stored and the message is rejected.
        val conversationId = message.conversationId ?: return SalesIQResult.failure(MessageIgnoredError)
        // Stored before any network call, so observers see it at once: as Uploading when there is
        // a file and as Sending otherwise.
        save(message.chatId, listOf(message.copy(status = if (file == null) Message.Status.Sending else Message.Status.Uploading)))
        val uploaded = file?.let { upload(message, it) }
        // A failed upload skips the post and goes straight to marking the message failed.
        val result = if (uploaded != null && !uploaded.isSuccess) SalesIQResult.failure(uploaded.error!!) else {
            // The plain Gson instance does not write nulls, so a null parameter such as a missing
            // visitor id is left out of the body. The attachment sent is the uploaded one with its
            // file_id, or else the message's own.
            fetch(
                "chat/conversations/$conversationId/messages",
                "chat_id" to message.chatId,
                "visitor_id" to visitorId,
                "client_message_id" to message.id,
                "message" to message.content,
                "type" to message.type.name,
                "attachment" to (uploaded?.data ?: message.attachment),
                "reply_to" to message.respondedMessage?.uniqueID,
                "inline_message" to respondedMessage
            ).toResult { toMessage(message.chatId, conversationId, it.data as JsonObject) }
        }
        if (result.isSuccess) {
            // The server copy replaces the local one through their shared id (see toMessage).
            result.data?.let { save(message.chatId, listOf(it)) }
        } else {
            update(message.chatId, message.id) { it.copy(status = Message.Status.Failure) }
        }
        return result
    }

    private suspend fun upload(message: Message, file: File): SalesIQResult<Message.Attachment> {
        // Without a mime type the generic binary type is used.
        val type = MediaType.parse(message.attachment?.mimetype ?: "application/octet-stream")
        val body = ProgressRequestBody(file, type) { setProgress(message.chatId, message.id, it) }
        // runCatching turns a thrown network error into a failure that carries the exception.
        val result = runCatching {
            AppInjector.container().get(ApiService::class.java).upload(
                "chat/conversations/${message.conversationId}/files",
                MultipartBody.Part.createFormData("file", file.name, body)
            )
        }.fold({ response ->
            val data = response.body()?.data?.takeIf { response.isSuccessful }?.asJsonObject
            if (data == null) {
                val error = ErrorResponseParser.parse(response, gson)
                SalesIQResult.failure(SalesIQResult.Error(error?.code ?: response.code(), error?.message ?: response.message()))
            } else {
                // The attachment keeps its other fields and gains only the server's file_id.
                SalesIQResult.success((message.attachment ?: Message.Attachment()).copy(file_id = data.string("file_id")))
            }
        }, { SalesIQResult.failure(SalesIQResult.Error(null, it.message, it)) })
        // Cleared whatever the outcome, so a finished or failed upload drops out of
        // observeProgress.
        setProgress(message.chatId, message.id, null)
        return result
    }

    /**
     * Downloads the message's attachment (its content comes base64-encoded) into the app's cache and keeps the
     * file's path on the message.
     */
    suspend fun downloadAttachment(chatId: String, messageId: String): SalesIQResult<File> {
        val message = find(chatId, messageId)
        // A message that is not stored, or has no file_id, fails without a request.
        val fileId = message?.attachment?.file_id ?: return SalesIQResult.failure(MessageIgnoredError)
        val result = fetch("chat/conversations/${message.conversationId}/files/$fileId").toResult { response ->
            val content = Base64.decode((response.data as JsonObject).string("content"), Base64.DEFAULT)
            // A missing server time passes 0 to the file name.
            FileUtil.writeFileToCacheDirectory(content.inputStream(), FileUtil.getFileName(message.attachment.file_name, message.serverTime ?: 0))!!
        }
        // Only a successful download writes the path, and toMessage keeps that path over later
        // server copies.
        result.data?.let { file -> update(chatId, messageId) { it.copy(attachment = it.attachment?.copy(path = file.absolutePath)) } }
        return result
    }

    suspend fun edit(conversationId: String, chatId: String, messageUId: String, text: String): SalesIQResult<Message> {
        val result = fetch("chat/conversations/$conversationId/messages/$messageUId/edit", "message" to text)
            .toResult { toMessage(chatId, conversationId, it.data as JsonObject) }
        // The edited copy replaces the stored one by id.
        result.data?.let { save(chatId, listOf(it)) }
        return result
    }

    /** Sends the messages as one (their texts joined); the first one then stands for all. */
    suspend fun sendAsSingleMessage(
        conversationId: String?,
        chatId: String,
        visitorId: String?,
        messages: List<Message>
    ): SalesIQResult<Message> {
        if (conversationId == null || messages.isEmpty()) return SalesIQResult.failure(MessageIgnoredError)
        val ids = messages.map { it.id }
        // Every part is stored as Sending with the full id list, its own id included, so retry can
        // regroup a failed group.
        val chained = messages.map {
            it.copy(chatId = chatId, conversationId = conversationId, status = Message.Status.Sending,
                extras = (it.extras ?: Message.Extras()).copy(chainedMessageIds = ids))
        }
        save(chatId, chained)
        // Example: parts a, b and c with texts "hi", null and "there" go out as "hi\nthere" under
        // a's id.
        val result = send(chained.first().copy(content = messages.mapNotNull { it.content }.joinToString("\n")), visitorId, null, null)
        if (result.isSuccess) {
            // On success the other parts are removed and a's chain list is cleared. That update is
            // needed because toMessage copied the stored extras, chain list included, into the
            // server copy.
            delete(chatId) { it.id in ids.drop(1) }
            update(chatId, ids.first()) { it.copy(extras = it.extras?.copy(chainedMessageIds = null)) }
        } else {
            // On failure every part is marked failed and keeps its chain list.
            ids.forEach { id -> update(chatId, id) { it.copy(status = Message.Status.Failure) } }
        }
        return result
    }

    /** Sends a failed message again (with its file, if that was not uploaded). */
    suspend fun retry(chatId: String, messageId: String): SalesIQResult<Boolean> {
        // Only a message in Failure status is retried; any other status, or an unknown id, is
        // rejected.
        val message = find(chatId, messageId)?.takeIf { it.status == Message.Status.Failure }
            ?: return SalesIQResult.failure(MessageIgnoredError)
        val visitorId = chat(chatId)?.visitorid
        val result = if (message.isChainedMessage()) {
            // Parts that are no longer stored are skipped.
            val chained = message.extras?.chainedMessageIds.orEmpty().mapNotNull { find(chatId, it) }
            sendAsSingleMessage(message.conversationId, chatId, visitorId, chained)
        } else {
            // The file is sent again only when there is no file_id and the file still exists.
            // Otherwise the message goes with its attachment as stored.
            val file = (message.extras?.path ?: message.attachment?.path)?.let { File(it) }
                ?.takeIf { message.attachment?.file_id == null && it.exists() }
            send(message, visitorId, file, null)
        }
        return if (result.isSuccess) SalesIQResult.success(true) else SalesIQResult.failure(result.error!!)
    }

    suspend fun deleteFromRemote(conversationId: String, messageUId: String): SalesIQResult<Unit> {
        val result = fetch("chat/conversations/$conversationId/messages/$messageUId/delete").toResult { }
        // The chat is found from the conversation id. The local copy is deleted by its server id,
        // and only after the server call succeeded.
        chatIdOf(conversationId)?.takeIf { result.isSuccess }?.let { chatId -> delete(chatId) { it.uniqueID == messageUId } }
        return result
    }

    /** Tells the server the visitor read up to the message; the chat's unread count becomes the server's. */
    suspend fun read(chatId: String?, messageUniqueId: String?): SalesIQResult<Int> {
        // Accepts either a chat id or a conversation id, which chatIdOf resolves.
        val chat = chat(chatIdOf(chatId))
        val conversationId = chat?.convID
        if (conversationId == null || messageUniqueId == null) return SalesIQResult.failure(MessageIgnoredError)
        val result = fetch("chat/conversations/$conversationId/messages/$messageUniqueId/read", "chat_id" to chat.chid)
            .toResult { (it.data as JsonObject).get("unread_count").asInt }
        // The chat's unread count is set to the server's count, not decremented.
        result.data?.let { count ->
            storage.update { data -> data.copy(chats = data.chats + (chat.chid to chat.copy(unreadCount = count))) }
        }
        return result
    }

    private suspend fun fetchTranscript(
        conversationId: String,
        chatId: String,
        visitorId: String?,
        rChatId: String?,
        resId: String?,
        fromTime: Long?,
        toTime: Long?
    ): SalesIQResult<Pair<List<Message>, Boolean>> {
        val result = fetch(
            "chat/conversations/$conversationId/transcript",
            "chat_id" to chatId, "visitor_id" to visitorId, "rchat_id" to rChatId, "res_id" to resId,
            "from_time" to fromTime, "to_time" to toTime
        ).toResult { response ->
            (response.data as JsonArray).map { toMessage(chatId, conversationId, it.asJsonObject) } to (response.moreDataAvailable == true)
        }
        // Only a page with no lower bound moves the top sync time, and only downward. Example: a
        // stored 500 with a page whose oldest message is 300 gives 300, while an oldest of 700
        // keeps 500.
        result.data?.let { (messages, _) ->
            save(chatId, messages)
            // A page going back in time: the transcript is now synced back to its oldest message.
            messages.mapNotNull { it.serverTime }.minOrNull()?.takeIf { fromTime == null }?.let { oldest ->
                storage.update { it.copy(topSyncTimes = it.topSyncTimes + (chatId to minOf(oldest, it.topSyncTimes[chatId] ?: oldest))) }
            }
        }
        return result
    }

    /**
     * Syncs a page of the transcript: Top pages older messages (before [toTime], else before the oldest one
     * synced so far; the newest page at first), Bottom newer ones (after [fromTime], else after the newest
     * stored), Reconnection every newer page. The "more data available" flag of the last page gives
     * the chat's sync completion. From the cache, the stored completion is given without asking the server.
     */
    suspend fun syncTranscript(
        conversationId: String?,
        visitorId: String?,
        chatId: String,
        rChatId: String?,
        resId: String?,
        fromTime: Long?,
        toTime: Long?,
        fromCache: Boolean,
        syncType: SyncMessagesTranscript.SyncType
    ): SalesIQResult<MessageSyncData> {
        // The cached path skips every check, the conversation id included.
        if (fromCache) return SalesIQResult.success(syncData(chatId))
        conversationId ?: return SalesIQResult.failure(TranscriptIgnoredError)
        // Only messages that carry a server id count, so a local-only message does not move the
        // lower bound.
        val newest = messagesOf(chatId).filter { it.uniqueID.isNotEmpty() }.mapNotNull { it.serverTime }.maxOrNull()
        // Top pages start from fromTime alone, while Bottom and Reconnection default to the newest
        // synced message.
        var from = if (syncType == SyncMessagesTranscript.SyncType.Top) fromTime else fromTime ?: newest
        // Top pages end at toTime, or else at the oldest time synced so far. That time is null at
        // first, which gives the newest page.
        val to = if (syncType == SyncMessagesTranscript.SyncType.Top) toTime ?: storage.data.value.topSyncTimes[chatId] else toTime
        var completion = syncData(chatId)
        do {
            val result = fetchTranscript(conversationId, chatId, visitorId, rChatId, resId, from, to)
            val (messages, more) = result.data ?: return SalesIQResult.failure(result.error!!)
            // With neither bound the page is the newest one, so the bottom is complete and the top
            // is complete when no more data follows.
            completion = when {
                from == null && to == null -> completion.copy(isAllMessagesReceivedFromTop = !more, isAllMessagesReceivedFromBottom = true)
                syncType == SyncMessagesTranscript.SyncType.Top -> completion.copy(isAllMessagesReceivedFromTop = !more)
                else -> completion.copy(isAllMessagesReceivedFromBottom = !more)
            }
            // Reconnection pages forward from each page's newest time. Example: newest 100, then a
            // page reaching 250 with more data, then a page from 250 with none, which marks the
            // bottom complete.
            from = messages.mapNotNull { it.serverTime }.maxOrNull() ?: from
        } while (more && syncType == SyncMessagesTranscript.SyncType.Reconnection)
        val synced = completion
        storage.update { it.copy(syncData = it.syncData + (chatId to synced)) }
        return SalesIQResult.success(synced)
    }

    /** Fetches the newest page of the chat's transcript into the store. */
    suspend fun refresh(conversationId: String?, chatId: String): SalesIQResult<List<Message>> {
        conversationId ?: return SalesIQResult.failure(TranscriptIgnoredError)
        val chat = chat(chatId)
        // With no bounds this fetches the newest page, which also lowers the top sync time like a
        // Top page; the completion flags are left as they are.
        val result = fetchTranscript(conversationId, chatId, chat?.visitorid, chat?.rchatid, null, null, null)
        return result.data?.let { SalesIQResult.success(it.first) } ?: SalesIQResult.failure(result.error!!)
    }

    /**
     * The progress flow lives here, so every instance of the repository shares it.
     */
    companion object {
        /** Upload progress (percent) by chat and message; it is not stored. */
        private val progress = MutableStateFlow<Map<String, Map<String, Int>>>(emptyMap())

        /**
         * Gives null for a missing field or a JSON null, and a number comes back as its text.
         */
        private fun JsonObject.string(name: String): String? =
            get(name)?.takeUnless(JsonElement::isJsonNull)?.asString
    }
}
