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

    private fun onOversizeDismiss(fragment: ChatFragment, di: DialogInterface?, i: Int) {
        di?.dismiss()
        fragment.clearSelectedFile()
    }

    override suspend fun invoke(scope: CoroutineScope) {
        val uri = result?.intent?.data
        val mimeType = MobilistenUtil.Files.getMimeType(uri)
        val fileName = FileUtil.getFileNameFromUri(uri)
        try {
            val fileSize = Utils.orZero(uri?.let { fragment.getFileSize(it) })
            if (fileSize < 51200000L) {
                val bis = fragment.openInputStream(uri)
                withContext(Dispatchers.Main) {
                    fragment.uploadStream(fileName, mimeType, bis, Utils.orNull(uri?.let { fragment.getFileSize(it) }))
                }
            } else {
                withContext(Dispatchers.Main) {
                    fragment.showOversizeDialog(false) { di, i ->
                        onOversizeDismiss(fragment, di, i)
                    }
                }
            }
        } catch (e: Throwable) {
            LiveChatUtil.log(e)
            if (e is CancellationException) throw e
        }
    }
}
