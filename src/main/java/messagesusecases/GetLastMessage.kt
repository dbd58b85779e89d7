/*
 * Picks a chat's newest message, optionally only operator ones, from the repository's stored
 * messages and always reports success.
 */
package messagesusecases

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import messagesrepository.MessagesRepository

class GetLastMessage(private val messagesRepository: MessagesRepository) {
    /** The chat's newest message (from an operator when [fromOperator]); null when none. */
    fun invoke(acknowledgementKey: String?, chatId: String?, fromOperator: Boolean): SalesIQResult<Message?> {
        // The chat id wins over the acknowledgement key; a chat that doesn't resolve yields an
        // empty list, so the result is a null message.
        val messages = messagesRepository.chatIdOf(chatId ?: acknowledgementKey)?.let { messagesRepository.messagesOf(it) }.orEmpty()
        return SalesIQResult.success(
            messages.filter { !fromOperator || it.fromOperator }.maxByOrNull { it.serverTime ?: Long.MIN_VALUE }
        )
    }
}
