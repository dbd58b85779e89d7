package chat.ui

import com.zoho.livechat.android.modules.messages.domain.entities.Message

class MessagesLoadContinuation(private val chat: ChatFragment) {

    suspend operator fun invoke(messages: List<Message?>?) {
        messages?.let {
            // A null list is ignored; an empty one has no latest message.
            chat.latestMessage = it.firstOrNull()
            chat.updateMessages(it)
            chat.refreshEmptyState()
            chat.pendingMessage?.let {
                chat.showMessageOptions(it, false)
            }
        }
    }
}
