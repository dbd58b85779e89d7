/*
 * Exposes the repository's upload-progress flow for one chat, wrapped in a success result that
 * never fails by itself; collectors receive each list the repository emits.
 */
package messagesusecases

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import kotlinx.coroutines.flow.Flow
import messagesrepository.MessagesRepository

class GetMessageDataTransferProgressUseCase(private val messagesRepository: MessagesRepository) {
    /** The chat's messages with an upload in flight, each with its progress. */
    fun invoke(chatId: String): SalesIQResult<Flow<List<Message>>> =
        SalesIQResult.success(messagesRepository.observeProgress(chatId))
}
