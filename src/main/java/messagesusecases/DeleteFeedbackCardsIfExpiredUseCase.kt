/*
 * Removes every feedback card of a chat when the expiry check says so, and reports whether it did.
 */
package messagesusecases

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import messagesrepository.MessagesRepository

class DeleteFeedbackCardsIfExpiredUseCase(private val messagesRepository: MessagesRepository) {
    fun invoke(chatId: String, considerExpiryTime: Boolean): SalesIQResult<Boolean> {
        // A missing check result counts as not expired, so nothing is deleted then.
        val expired = IsFeedbackExpired(messagesRepository).invoke().data?.invoke(considerExpiryTime, chatId) == true
        if (expired) messagesRepository.delete(chatId) { it.type == Message.Type.Feedback }
        return SalesIQResult.success(expired)
    }
}
