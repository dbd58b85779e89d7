/*
 * Uploads a message's attachment content when invoked, using the fragment's chat ids, and reports
 * the uploader's result back to the fragment through finishUpload.
 */
package chat.ui

import androidx.lifecycle.lifecycleScope
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import events.EventPayload
import events.UploadEvent
import kotlinx.coroutines.launch
import sync.ConversationSync
import upload.AttachmentUploader

internal class MessageSendTask(private val msg: Message,private val parent: ChatFragment):()->Unit{
    override fun invoke() {
        upload()
    }

    fun upload() {
        AttachmentUploader(
                msg.content, parent.chat?.visitorid, msg.id, parent.chat?.chid,
                { response, resultCode, msgId ->
                    if (parent.chat?.convID != null) {
                        // launch returns at once, so finishUpload runs without waiting for the
                        // sync send, and the upload event is sent only when a conversation id
                        // exists.
                        parent.lifecycleScope.launch {
                            ConversationSync.send(parent.chat?.convID!!, EventPayload.create(UploadEvent.Finished(resultCode, msgId)))
                        }
                    }
                    parent.finishUpload(response, resultCode)
                },
                ).start()
    }
}
