/*
 * Sets a stored message's status by handing the repository a copy function that changes only the
 * status; the result is success whatever the repository did.
 */
package messagesusecases

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import messagesrepository.MessagesRepository

class UpdateMessageStatus(private val messagesRepository: MessagesRepository) {
    fun invoke(chatId: String, messageId: String, status: Message.Status): SalesIQResult<Unit> {
        messagesRepository.update(chatId, messageId) { it.copy(status = status) }
        return SalesIQResult.success(Unit)
    }
}
