/*
 * Copies the pre-chat form's draft into the chat through the repository. The repository call's
 * outcome is not looked at, so the result is always success.
 */
package conversationsusecases

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import conversationsrepository.ConversationsRepository

class LoadDraftMessageIntoConversationFromForms(private val conversationsRepository: ConversationsRepository) {
    /** The draft typed in the pre-chat form becomes the chat's draft. */
    fun invoke(chatId: String): SalesIQResult<Unit> {
        conversationsRepository.loadDraftFromForms(chatId)
        return SalesIQResult.success(Unit)
    }
}
