/*
 * Passes a new conversation's details, in the same order, to the repository's start and suspends
 * until the server answers. chatId defaults to null, so a fresh chat can leave it out. Because it
 * sits before required parameters, a caller that omits it must name the arguments that follow.
 */
package conversationsusecases

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import conversationsrepository.ConversationsRepository

class StartNewConversation(private val conversationsRepository: ConversationsRepository) {
    /**
     * Starts a conversation on the server under the [acknowledgementKey] (its conversation id); [chatId]
     * keeps an existing chat's id, else the server's chat id is used. The chat and its question are stored.
     */
    suspend fun invoke(
        acknowledgementKey: String,
        chatId: String? = null,
        departmentId: String,
        isBot: Boolean,
        isExternal: Boolean,
        initialMessage: String?,
        departmentName: String?,
        startChatParams: String?
    ): SalesIQResult<SalesIQChat> = conversationsRepository.start(
        acknowledgementKey, chatId, departmentId, isBot, isExternal, initialMessage, departmentName, startChatParams
    )
}
