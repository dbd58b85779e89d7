package upload

/** Uploads a message's attachment on its own thread and hands the server's answer to [callback]. */
class AttachmentUploader(
    private val content: String?,
    private val visitorId: String?,
    private val messageId: String,
    private val chatId: String?,
    private val callback: (response: String?, resultCode: Int, messageId: String) -> Unit
) : Thread() {
    override fun run() {
        TODO("#8")
    }
}
