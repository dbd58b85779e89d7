/*
 * Stores or clears a chat's draft through the repository. The repository call's outcome is not
 * looked at, so the result is always success.
 */
package conversationsusecases

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import conversationsrepository.ConversationsRepository

class SaveDraftMessage(private val conversationsRepository: ConversationsRepository) {
    /** Keeps the text typed in the chat (an empty text drops the draft). */
    fun invoke(chatId: String, message: String?): SalesIQResult<Unit> {
        conversationsRepository.saveDraft(chatId, message)
        return SalesIQResult.success(Unit)
    }
}
