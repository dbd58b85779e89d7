/*
 * Delegates marking a chat read to the repository and passes its result through unchanged,
 * failures included; it must run in a coroutine.
 */
package messagesusecases

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import messagesrepository.MessagesRepository

class ReadMessage(private val messagesRepository: MessagesRepository) {
    /** Marks the chat read up to the message; gives the chat's unread count after it. */
    suspend fun invoke(chatId: String?, messageUniqueId: String?): SalesIQResult<Int> =
        messagesRepository.read(chatId, messageUniqueId)
}
