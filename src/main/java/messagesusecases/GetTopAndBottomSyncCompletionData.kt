/*
 * Returns the repository's MessageSyncData for a chat, wrapped in a success result; the call is
 * synchronous and never produces a failure itself.
 */
package messagesusecases

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.messages.domain.entities.MessageSyncData
import messagesrepository.MessagesRepository

class GetTopAndBottomSyncCompletionData(private val messagesRepository: MessagesRepository) {
    fun invoke(chatId: String): SalesIQResult<MessageSyncData> = SalesIQResult.success(messagesRepository.syncData(chatId))
}
