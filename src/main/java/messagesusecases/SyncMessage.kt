/*
 * Stores an incoming message in the repository and keeps the unread count in step, counting a
 * message only the first time it is stored.
 */
package messagesusecases

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.utils.LiveChatUtil
import messagesrepository.MessagesRepository

class SyncMessage(private val messagesRepository: MessagesRepository) {
    /**
     * Stores a message; a stored copy is replaced only when [sync] is set. A new operator message in a chat
     * that is not on screen counts as unread.
     */
    fun invoke(message: Message, sync: Boolean): SalesIQResult<Message> {
        val stored = messagesRepository.find(message.chatId, message.id)
        // Without sync, the stored copy is returned, not the incoming one.
        if (stored != null && !sync) return SalesIQResult.success(stored)
        messagesRepository.save(message.chatId, listOf(message))
        // A re-sync of a known message, or a message in the chat on screen, leaves the count
        // alone.
        if (stored == null && message.fromOperator && message.chatId != LiveChatUtil.getCurrentChatID()) {
            messagesRepository.incrementUnreadCount(message.chatId)
        }
        return SalesIQResult.success(message)
    }
}
