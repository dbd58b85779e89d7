/*
 * Joins a visitor to a conversation by passing both ids to the conversations repository,
 * suspending until it answers, and returns its success or failure as is.
 */
package conversationsusecases

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import conversationsrepository.ConversationsRepository

class JoinConversation(private val conversationsRepository: ConversationsRepository) {
    /** Joins the visitor to the conversation on the server; the chat is stored as the server has it. */
    suspend fun invoke(chatId: String, conversationId: String): SalesIQResult<SalesIQChat> =
        conversationsRepository.join(chatId, conversationId)
}
