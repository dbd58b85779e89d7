/*
 * Handles an activity result whose media Uri is kept in MediaUriHolder.uri. On success it notifies
 * observers of that Uri, resolves it to a file, asks the media scanner to index it, then passes it
 * through FileSizeContinuation and measures the result. Files under the size limit are either
 * refused with a banner, depending on the current chat, or handed to showSavedMedia. Oversized
 * files are deleted and reported with a toast.
 */
package chat.ui

import android.app.Activity
import android.media.MediaScannerConnection
import android.net.Uri
import android.widget.Toast
import androidx.activity.result.ActivityResult
import com.zoho.livechat.android.R
import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MediaUriHolder
import com.zoho.livechat.android.utils.MobilistenUtil
import common.ValueUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timing.TimeUtil

class SaveMediaContinuation(
    private val result: ActivityResult?,
    private val chat: ChatFragment
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        // A null result, or any result code other than RESULT_OK, ends here with no feedback.
        if (result != null && result.resultCode == Activity.RESULT_OK) {
            if (ValueUtils.isNotNull(MediaUriHolder.uri)) {
                chat.context?.contentResolver?.notifyChange(MediaUriHolder.uri, null)
                // File resolution and the FileSizeContinuation call below run on Dispatchers.IO;
                // the rest stays on the caller's dispatcher. A null file still goes on to the scan
                // and size steps.
                val file = withContext(Dispatchers.IO) {
                    ResolveFileContinuation().invoke(MediaUriHolder.uri)
                }
                MediaScannerConnection.scanFile(
                    chat.activity,
                    arrayOf(file?.absolutePath),
                    null
                ) { path: String?, uri: Uri? -> }

                // Any exception from the mime lookup, the file processing or the UI calls is only
                // logged, and no banner or toast follows.
                try {
                    val mimeType = MobilistenUtil.Media.getMimeType(MediaUriHolder.uri)
                    val time = TimeUtil.getCurrentTime()
                    val savedFile = withContext(Dispatchers.IO) {
                        FileSizeContinuation().invoke(file, file?.name, time)
                    }
                    // A null savedFile counts as 0 bytes, so it passes the limit check below and
                    // reaches the chat-state branches.
                    val size = savedFile?.length() ?: 0L

                    // Files of 51,200,000 bytes or more are rejected
                    if (size < 51200000L) {
                        // The branches are checked in order: no current chat, then status 7, then
                        // status 6. Each shows its own banner kind with the same
                        // attachment_unavailable text, then refreshes the UI and resets the
                        // attachment state.
                        when {
                            chat.currentChat == null -> {
                                chat.showBanner(
                                    chat.getString(R.string.attachment_unavailable),
                                    R.string.attachment_unavailable
                                )
                                chat.refreshUi()
                                chat.resetAttachmentState()
                            }

                            chat.currentChat?.status == 7 -> {
                                chat.showStatusBanner(
                                    chat.getString(R.string.attachment_unavailable),
                                    R.string.attachment_unavailable
                                )
                                chat.refreshUi()
                                chat.resetAttachmentState()
                            }

                            chat.currentChat?.status == 6 -> {
                                chat.showFailureBanner(
                                    chat.getString(R.string.attachment_unavailable),
                                    R.string.attachment_unavailable
                                )
                                chat.refreshUi()
                                chat.resetAttachmentState()
                            }

                            else -> {
                                // Here the attachment state is reset before showSavedMedia. That
                                // call gets the processed file, but the name of the resolved file.
                                chat.resetAttachmentState()
                                chat.showSavedMedia(
                                    file = savedFile,
                                    mimeType = mimeType,
                                    fileSize = size,
                                    fileName = file?.name,
                                    time = time
                                )
                            }
                        }
                    } else {
                        // The processed file is deleted before the toast. The toast uses the
                        // application manager's current context, not the fragment's.
                        savedFile?.delete()
                        Toast.makeText(
                            ZohoLiveChat.getApplicationManager()?.getCurrentContext(),
                            R.string.file_size_exceeded,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } catch (ex: Exception) {
                    LiveChatUtil.log(ex)
                }
            }
        }
    }
}
