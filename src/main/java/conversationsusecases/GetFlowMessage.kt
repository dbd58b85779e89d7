/*
 * Fetches the app's configured message for a waiting, missed or ended chat through the
 * conversations repository and returns the repository's result unchanged.
 */
package conversationsusecases

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import conversationsrepository.ConversationsRepository

class GetFlowMessage(private val conversationsRepository: ConversationsRepository) {

    /** The chat states that have a message of their own in the app's settings. */
    enum class Type { Waiting, Missed, Ended }

    /** The app's message for the chat's state [type]. */
    fun invoke(chatId: String, type: Type): SalesIQResult<String> = conversationsRepository.flowMessage(type)
}
