/*
 * Starts a reply. It first stores the message's uniqueID as the view model's reply target, then
 * opens a reply operation that carries the message. A null message does nothing.
 */
package chat.ui

import com.zoho.livechat.android.modules.messages.domain.entities.Message
import operations.MessageOperation

class ReplyMessageHandler(
    private val chat: ChatFragment
) {

    fun handleReply(message: Message?) {
        message?.let {
            chat.viewModel.getReplyMessageUId().value = it.uniqueID
            chat.openEditOrReply(
                MessageOperation.MessageOperationData.createReplyOperation().copy(
                    message = it
                )
            )
        }
    }
}
