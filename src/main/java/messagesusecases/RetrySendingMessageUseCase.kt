/*
 * Resends a message through the repository from a coroutine and returns the repository's result
 * untouched, including any failure.
 */
package messagesusecases

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import messagesrepository.MessagesRepository

class RetrySendingMessageUseCase(private val messagesRepository: MessagesRepository) {
    /** Sends a failed message again; true once the server has it. */
    suspend fun invoke(chatId: String, messageId: String): SalesIQResult<Boolean> = messagesRepository.retry(chatId, messageId)
}
