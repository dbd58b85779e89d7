/*
 * Validates a send request and then routes it. An edit goes to the repository's edit call.
 * Anything else becomes a local Message built here and handed to the repository's send. Every
 * early exit fails with MessageIgnoredError, so callers can tell a dropped request from a failed
 * send.
 */
package messagesusecases

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import errors.MessageIgnoredError
import java.io.File
import messagesrepository.MessagesRepository

class SendMessage(private val messagesRepository: MessagesRepository) {
    /**
     * Sends a text, file or attachment message in the conversation [acknowledgementKey]. [messageUID] is the
     * target of a reply or an edit: with [isReply] the message replies to it (a reply wins over an edit),
     * with [isEdit] alone its text becomes [message]. Nothing is sent without a conversation, a chat, a
     * client id, or something to send.
     */
    suspend fun invoke(
        acknowledgementKey: String?,
        chatId: String?,
        visitorId: String?,
        clientMessageId: String?,
        messageUID: String?,
        message: String?,
        messageType: Message.Type?,
        attachment: Message.Attachment?,
        extras: Message.Extras?,
        respondedMessage: Message.RespondedMessage? = null,
        files: List<File>? = null,
        isEdit: Boolean = false,
        isReply: Boolean = false
    ): SalesIQResult<Message> {
        // Without these three ids no message can be addressed, so the request is dropped before
        // any repository call.
        if (acknowledgementKey == null || chatId == null || clientMessageId == null) {
            return SalesIQResult.failure(MessageIgnoredError)
        }
        // The reply flag overrides an edit, so isEdit and isReply together build a new reply
        // message instead of editing one.
        if (isEdit && !isReply) {
            // Blank text counts as nothing: an edit to "  " is ignored rather than clearing the
            // message.
            if (messageUID == null || message.isNullOrBlank()) return SalesIQResult.failure(MessageIgnoredError)
            return messagesRepository.edit(acknowledgementKey, chatId, messageUID, message)
        }
        if (message.isNullOrBlank() && files.isNullOrEmpty() && attachment == null) {
            return SalesIQResult.failure(MessageIgnoredError)
        }
        // One reading of the clock fills both clientTime and serverTime, so the two never differ
        // on the local copy.
        val now = System.currentTimeMillis()
        // A given attachment wins; otherwise only the first file is described, e.g. two files
        // yield one attachment named after the first.
        val local = Message(
            id = clientMessageId,
            chatId = chatId,
            conversationId = acknowledgementKey,
            type = messageType ?: Message.Type.Text,
            content = message,
            clientTime = now,
            serverTime = now,
            attachment = attachment ?: files?.firstOrNull()?.let { Message.Attachment(file_name = it.name, size = it.length(), path = it.path) },
            extras = extras,
            respondedMessage = if (isReply) messagesRepository.findByUniqueId(chatId, messageUID) else null
        )
        // Only the first of several files is passed on.
        return messagesRepository.send(local, visitorId, files?.firstOrNull(), respondedMessage)
    }
}
