/*
 * Pairs a chosen message action with its message; the reply factory creates one with no message
 * attached.
 */
package operations

import com.zoho.livechat.android.modules.messages.domain.entities.Message
import messageactions.MessageAction

object MessageOperation {
    /** An action chosen for a message. */
    data class MessageOperationData(val action: MessageAction, val message: Message? = null) {
        companion object {
            fun createReplyOperation(): MessageOperationData = MessageOperationData(MessageAction.Reply)
        }
    }
}
