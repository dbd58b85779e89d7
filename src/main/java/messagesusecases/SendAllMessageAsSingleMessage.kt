/*
 * Suspends while the repository sends the given messages as one message; the result, the single
 * message or a failure, comes straight from the repository.
 */
package messagesusecases

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import messagesrepository.MessagesRepository

class SendAllMessageAsSingleMessage(private val messagesRepository: MessagesRepository) {
    suspend fun invoke(acknowledgementKey: String?, chatId: String, visitorId: String, messages: List<Message>): SalesIQResult<Message> =
        messagesRepository.sendAsSingleMessage(acknowledgementKey, chatId, visitorId, messages)
}
