/*
 * Decides from the app data in the repository whether a message action is switched on; without app
 * data the result is a failure.
 */
package messagesusecases

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import messageactions.MessageAction
import messagesrepository.MessagesRepository

class MessageActionUseCases(private val messagesRepository: MessagesRepository) {
    /** Whether the app's settings allow the action on messages. */
    fun isEnabled(action: MessageAction): SalesIQResult<Boolean> {
        val actions = messagesRepository.appData()?.messageActions
            ?: return SalesIQResult.failure(SalesIQResult.Error(message = "no app settings"))
        // Names compare without case, so a setting of "reply" enables MessageAction.Reply.
        return SalesIQResult.success(actions.any { it.equals(action.name, ignoreCase = true) })
    }
}
