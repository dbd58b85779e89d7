/*
 * Pushes upload progress into the upload list. Each entry's message is looked up in uploadAdapter,
 * and its row is notified with a payload of the Progress type, the message id and the progress
 * value.
 */
package chat.ui

import com.zoho.livechat.android.modules.messages.domain.entities.MessageProgress
import chat.upload.UploadAdapter

class MessageProgressUpdater(private val chat: ChatFragment) {

    suspend fun invoke(messages: List<MessageProgress>) {
        for (message in messages) {
            // -1 stands for both a missing adapter and an unknown message id, so such entries are
            // skipped.
            val index = chat.uploadAdapter?.getPositionForMessage(message.messageId) ?: -1
            if (index != -1) {
                chat.uploadAdapter?.notifyItemChanged(
                    index,
                    listOf(UploadAdapter.PayloadType.Progress, message.messageId, message.progress)
                )
            }
        }
    }
}
