package chat.ui

import com.zoho.livechat.android.modules.messages.domain.entities.Message

class MessagesLoadContinuation(private val chat: ChatFragment) {

    suspend operator fun invoke(messages: List<Message?>?) {
        messages?.let {
            // A null list is ignored, but the list must be non-empty because first() throws
            // otherwise.
            chat.latestMessage = it.first()
            chat.updateMessages(it)
            chat.refreshEmptyState()
            chat.pendingMessage?.let {
                chat.showMessageOptions(it, false)
            }
        }
    }
}
