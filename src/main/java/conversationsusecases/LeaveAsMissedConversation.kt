/*
 * Leaves the visitor's message on a chat as missed by passing the chat, acknowledgement key,
 * department, message text and optional visitor details straight to the conversations repository.
 */
package conversationsusecases

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.conversations.domain.entities.LeaveMessageResponse
import conversationsrepository.ConversationsRepository

class LeaveAsMissedConversation(private val conversationsRepository: ConversationsRepository) {
    /**
     * Suspends until the repository answers; its LeaveMessageResponse or error comes back
     * unchanged.
     */
    suspend fun invoke(
        chatId: String,
        acknowledgementKey: String,
        departmentId: String,
        message: String,
        visitorInfo: String?
    ): SalesIQResult<LeaveMessageResponse> =
        conversationsRepository.leaveAsMissed(chatId, acknowledgementKey, departmentId, message, visitorInfo)
}
