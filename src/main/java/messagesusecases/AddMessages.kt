/*
 * Groups the messages by chat and stores each group through the repository, setting that chat's
 * sync time when one is given.
 */
package messagesusecases

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import messagesrepository.MessagesRepository

class AddMessages(private val messagesRepository: MessagesRepository) {
    /** Stores the messages; [syncTime] becomes their chats' last sync time. */
    fun invoke(messages: List<Message>, syncTime: Long?): SalesIQResult<Unit> {
        messages.groupBy { it.chatId }.forEach { (chatId, list) ->
            messagesRepository.save(chatId, list)
            // A null syncTime leaves the existing sync times untouched.
            syncTime?.let { messagesRepository.setSyncTime(chatId, it) }
        }
        return SalesIQResult.success(Unit)
    }
}
