/*
 * Suspends while the repository fetches the chat's latest transcript page and returns the
 * repository's result as is, so fetch failures reach the caller unchanged.
 */
package messagesusecases

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import messagesrepository.MessagesRepository

class RefreshMessages(private val messagesRepository: MessagesRepository) {
    /** Fetches the newest page of the chat's transcript into the store. */
    suspend fun invoke(acknowledgementKey: String?, chatId: String): SalesIQResult<List<Message>> =
        messagesRepository.refresh(acknowledgementKey, chatId)
}
