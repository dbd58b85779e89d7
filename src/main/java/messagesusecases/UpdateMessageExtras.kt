/*
 * Replaces a stored message's extras through the repository's update, which receives a copy
 * function; a null argument clears the extras, and the result is always success.
 */
package messagesusecases

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import messagesrepository.MessagesRepository

class UpdateMessageExtras(private val messagesRepository: MessagesRepository) {
    fun invoke(chatId: String, messageId: String, extras: Message.Extras?): SalesIQResult<Unit> {
        messagesRepository.update(chatId, messageId) { it.copy(extras = extras) }
        return SalesIQResult.success(Unit)
    }
}
