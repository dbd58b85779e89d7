/*
 * Ignores the sync data itself and redraws from the view model's current messages, then refreshes
 * the empty state even when there are none.
 */
package chat.ui

import com.zoho.livechat.android.modules.messages.domain.entities.MessageSyncData

class MessageSyncContinuation(private val chat: ChatFragment) {

    suspend operator fun invoke(messageSyncData: MessageSyncData) {
        (chat.viewModel.messagesStateFlow.value)?.let {
            chat.updateMessages(it)
        }
        chat.refreshEmptyState()
    }
}
