package chat.ui

import android.content.DialogInterface
import com.zoho.livechat.android.utils.FileUtil
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import extensions.Utils
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import launcher.LaunchResult

internal class FileSelectionTask(
    private val result: LaunchResult?,
    private val fragment: ChatFragment
) : suspend (CoroutineScope) -> Unit {

    private fun onOversizeDismiss(fragment: ChatFragment, dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
        fragment.clearSelectedFile()
    }

    override suspend fun invoke(scope: CoroutineScope) {
        val uri = result?.intent?.data
        val mimeType = MobilistenUtil.Files.getMimeType(uri)
        val fileName = FileUtil.getFileNameFromUri(uri)
        try {
            val fileSize = Utils.orZero(uri?.let { fragment.getFileSize(it) })
            if (fileSize < 51200000L) {
                val stream = fragment.openInputStream(uri)
                withContext(Dispatchers.Main) {
                    fragment.uploadStream(fileName, mimeType, stream, Utils.orNull(uri?.let { fragment.getFileSize(it) }))
                }
            } else {
                withContext(Dispatchers.Main) {
                    fragment.showOversizeDialog(false) { dialog, which ->
                        onOversizeDismiss(fragment, dialog, which)
                    }
                }
            }
        } catch (e: Throwable) {
            LiveChatUtil.log(e)
            if (e is CancellationException) throw e
        }
    }
}
