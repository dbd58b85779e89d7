/*
 * Removes stored messages of one chat, either by id or by type, and forwards remote deletion to
 * the repository.
 */
package messagesusecases

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import messagesrepository.MessagesRepository

class DeleteMessage(private val messagesRepository: MessagesRepository) {
    /** Deletes the stored message, and with [deletePreviousSubMessages] the other messages sent along with it. */
    fun invoke(chatId: String, messageId: String, deletePreviousSubMessages: Boolean): SalesIQResult<Unit> {
        // Chain ids are used only when the flag is set and the message is found; otherwise only
        // the message with messageId is removed.
        val chained = messagesRepository.find(chatId, messageId)?.extras?.chainedMessageIds
            ?.takeIf { deletePreviousSubMessages }.orEmpty()
        messagesRepository.delete(chatId) { it.id == messageId || it.id in chained }
        return SalesIQResult.success(Unit)
    }

    /**
     * Removes every message of the given type from the chat.
     */
    fun byType(chatId: String, type: Message.Type): SalesIQResult<Unit> {
        messagesRepository.delete(chatId) { it.type == type }
        return SalesIQResult.success(Unit)
    }

    /** Deletes the message on the server (for everyone), then here. */
    suspend fun fromRemote(conversationId: String, messageUId: String): SalesIQResult<Unit> =
        messagesRepository.deleteFromRemote(conversationId, messageUId)
}
