/*
 * Streams a chat's messages from the repository, either all of them or only one type. The typed
 * stream is built on observe, so both fail the same way when no chat resolves.
 */
package messagesusecases

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import messagesrepository.MessagesRepository

class GetMessagesUseCase(private val messagesRepository: MessagesRepository) {

    /** The chat's messages, newest first, as they change (the chat id, else the conversation's chat). */
    fun observe(acknowledgementKey: String?, chatId: String?): SalesIQResult<Flow<List<Message>>> {
        // The chat id wins over the acknowledgement key; when neither resolves to a stored chat,
        // the result is a failure rather than an empty flow.
        val id = messagesRepository.chatIdOf(chatId ?: acknowledgementKey)
            ?: return SalesIQResult.failure(SalesIQResult.Error(message = "no chat"))
        return SalesIQResult.success(messagesRepository.observe(id))
    }

    /** The chat's messages of one type, newest first, as they change. */
    fun invoke(acknowledgementKey: String?, chatId: String?, type: Message.Type): SalesIQResult<Flow<List<Message>>> {
        val messages = observe(acknowledgementKey, chatId).data ?: return SalesIQResult.failure(SalesIQResult.Error(message = "no chat"))
        // distinctUntilChanged drops emissions whose filtered list is equal, e.g. when only a
        // message of another type arrived.
        return SalesIQResult.success(messages.map { list -> list.filter { it.type == type } }.distinctUntilChanged())
    }
}
