/*
 * Runs a message's attachment upload on a dedicated thread. It looks up the stored message, picks
 * its local file, sends the message through MessagesRepository with the given content while
 * blocking this thread, and turns the result into JSON and a code for the callback. A message it
 * can't find is answered as a MessageIgnoredError failure without any send.
 */
package upload

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import errors.MessageIgnoredError
import json.JsonUtil
import kotlinx.coroutines.runBlocking
import messagesrepository.MessagesRepository
import java.io.File
import java.net.HttpURLConnection

/**
 * Uploads a message's attachment on its own thread and hands the server's answer to [callback]: the stored message
 * [messageId] of chat [chatId] is sent with its file and [content] as its text. The answer is the sent message (JSON)
 * and the result code: 200 (HTTP OK), else the error's code (the HTTP status the server gave).
 */
class AttachmentUploader(
    private val content: String?,
    private val visitorId: String?,
    private val messageId: String,
    private val chatId: String?,
    private val callback: (response: String?, resultCode: Int, messageId: String) -> Unit
) : Thread() {
    override fun run() {
        val repository = MessagesRepository()
        // With a null chatId the lookup is skipped and the message counts as not found.
        val message = chatId?.let { repository.find(it, messageId) }
        // The extras' path is preferred over the attachment's path; a path whose file no longer
        // exists sends no file at all (null).
        val file = (message?.extras?.path ?: message?.attachment?.path)?.let { File(it) }?.takeIf { it.exists() }
        val result = if (message == null) {
            SalesIQResult.failure(MessageIgnoredError)
        } else {
            // The stored message is copied with the new content, so the stored message itself is
            // left as it was.
            runBlocking { repository.send(message.copy(content = content), visitorId, file, null) }
        }
        // A failure without an error code gives -1.
        val resultCode = if (result.isSuccess) HttpURLConnection.HTTP_OK else result.error?.code ?: -1
        // The callback runs on this worker thread, not the main one; on failure the response is
        // null.
        callback(result.data?.let { JsonUtil.getGson().toJson(it) }, resultCode, messageId)
    }
}
