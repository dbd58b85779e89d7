/*
 * Wraps MessagesRepository.cancelTransfer in a result.
 */
package messagesusecases

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import messagesrepository.MessagesRepository

class CancelMessageTransfer(private val messagesRepository: MessagesRepository) {
    /** Stops the message's upload (its job in UploadJobsHolder) and marks it failed. */
    suspend fun invoke(chatId: String, messageId: String): SalesIQResult<Unit> {
        messagesRepository.cancelTransfer(chatId, messageId)
        // Always returns success, since the repository reports no outcome.
        return SalesIQResult.success(Unit)
    }
}
