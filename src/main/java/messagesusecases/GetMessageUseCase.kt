/*
 * Looks up one message of a chat in the repository, by id or by position, and always wraps the
 * answer, null included, in a success.
 */
package messagesusecases

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import messagesrepository.MessagesRepository

class GetMessageUseCase(private val messagesRepository: MessagesRepository) {
    /** The message with that id, or without one the oldest (Top) or newest (Bottom) of the chat; null when none. */
    fun invoke(messageId: String?, chatId: String?, position: Message.Position): SalesIQResult<Message?> {
        val messages = messagesRepository.chatIdOf(chatId)?.let { messagesRepository.messagesOf(it) }.orEmpty()
        return SalesIQResult.success(
            when {
                // An id takes precedence over position; an id not found in the chat gives null,
                // not the edge message.
                messageId != null -> messages.find { it.id == messageId }
                position == Message.Position.Top -> messages.minByOrNull { it.serverTime ?: Long.MAX_VALUE }
                else -> messages.maxByOrNull { it.serverTime ?: Long.MIN_VALUE }
            }
        )
    }
}
