/*
 * Turns a picked file or stream into an outgoing attachment message for the fragment's chat. When
 * no file is given, the stream is first written to the cache, and without a file the function
 * returns early. Image bounds and audio or video duration are read as metadata, and the message
 * type follows the content type. viewModel.sendMessage is called only when the chat has its ids,
 * after which the input is cleared and reset on the main thread.
 */
package chat.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.utils.FileUtil
import common.ValueUtils
import java.io.File
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import model.AttachmentKind
import timing.TimeUtil

internal suspend fun ChatFragment.sendAttachment(
    file: File?, time: Long?, stream: InputStream?,
    fileName: String, filesize: Long, contentType: String?, isVoiceMsg: Boolean
) {
    // The same timestamp names any written file and is sent as a string with the message.
    val currentTime = time ?: TimeUtil.getCurrentTime()
    var filerequired: File? = file
    if (filerequired == null && ValueUtils.isNotNull(stream)) {
        filerequired = writeFileCoroutine(
            stream!!, fileName, currentTime
        )
    }
    // Returning here skips the input reset at the end, so a failed write leaves the input as it
    // was.
    if (!ValueUtils.isNotNull(filerequired)) {
        return
    }
    var dimension: Message.Attachment.Dimension? = null
    val maxSizeLimit = 51200000L
    if ( filesize <= maxSizeLimit) {
        if (contentType?.contains("image") == true) {
            val options = BitmapFactory.Options()
            // Only the bounds are decoded, which fills outWidth and outHeight without allocating a
            // bitmap.
            options.inJustDecodeBounds = true
            options.inInputShareable = false
            options.inPurgeable = true
            options.inPreferredConfig = Bitmap.Config.ALPHA_8
            options.inDither = true
            BitmapFactory.decodeFile(filerequired!!.absolutePath, options)
            dimension = FileUtil.getDimensions(options.outWidth, options.outHeight)
        }
    }
    var duration: String? = null
    var durationLong = -1L
    if (contentType?.contains("video") == true
            || contentType?.contains("audio") == true
    ) {
        if (ValueUtils.isNotNull(context)) {
            val retriever = MediaMetadataRetriever()
            // The finally releases the retriever even when setDataSource throws, and the exception
            // still propagates.
            val durationMetadata = try {
                retriever.setDataSource(context!!, Uri.fromFile(filerequired))
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            } finally {
                retriever.release()
            }
            val parsedDuration = durationMetadata?.toLongOrNull() ?: -1L
            if (parsedDuration != -1L) {
                durationLong = parsedDuration
                // Example: 125000 ms gives 125 s, m 2 and s 5, so the text is "02:05"; minutes are
                // not wrapped into hours, so 3725000 ms gives "62:05".
                val totalSeconds = parsedDuration / 1000
                val s = totalSeconds % 60
                val m = totalSeconds / 60
                duration =
                    ((if (m < 10) "0" else "") + m).toString() + ":" + (if (s < 10) "0" else "") + s
            }
        }
    }
    // If any of the ids is missing, nothing is sent, but the input is still reset below.
    if (ValueUtils.isNotNull(chat?.chid) && ValueUtils.isNotNull(chat?.visitorid) && ValueUtils.isNotNull(chat?.rchatid)) {
        val convId = chat?.convID
        val chid = chat?.chid!!
        val visitorId = chat?.visitorid!!
        val messagetype: Message.Type
        // The checks run in order, so a null or unmatched content type such as "application/pdf"
        // becomes File.
        if (contentType != null && contentType.contains("image")) {
            messagetype = Message.Type.Image
        } else if (contentType != null && contentType.contains("video")) {
            messagetype = Message.Type.Video
        } else if (contentType != null && contentType.contains("audio")) {
            messagetype = Message.Type.Audio
        } else {
            messagetype = Message.Type.File
        }
        val attachment = Message.Attachment(
                content_type = contentType,
                size = filesize,
                file_name = fileName,
                path = filerequired!!.absolutePath,
                dimension = dimension,
                mimetype = contentType
        )
        val extras = Message.Extras(
            path = filerequired!!.absolutePath,
            file_name = filerequired!!.name,
            file_size = filesize,
            duration = durationLong,
            durationText = duration,
            type = if (isVoiceMsg) AttachmentKind.VoiceNote else AttachmentKind.Attachment
        )
        // A size exactly equal to the limit gets image dimensions above and also counts as large
        // here.
        val isLargeAttachment = filesize >= maxSizeLimit
        if (isLargeAttachment) {
            withContext(Dispatchers.Main) {
                refreshMessages(false)
            }
        }
        viewModel.sendMessage(
                convId,
                chid,
                visitorId,
                null,
                messagetype,
                currentTime.toString(),
                attachment,
                extras,
                attachedFile = filerequired
        )
    }


    withContext(Dispatchers.Main)
    {
        chatViewHolder.inputView.clearFocus()
        resetInputState()
    }
    viewModel.resetMessageActionState()
}
