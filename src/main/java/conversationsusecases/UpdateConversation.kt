/*
 * Sets a chat's unread count through the repository, passing a nullable id and count on and
 * returning the repository's result unchanged.
 */
package conversationsusecases

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import conversationsrepository.ConversationsRepository

class UpdateConversation(private val conversationsRepository: ConversationsRepository) {
    /** Sets the chat's unread count. */
    fun invoke(chatId: String?, unreadCount: Int?): SalesIQResult<Unit> =
        conversationsRepository.setUnreadCount(chatId, unreadCount)
}
