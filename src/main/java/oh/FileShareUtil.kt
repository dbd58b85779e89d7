/*
 * Gives the user two ways out for a chat file. It can copy the file into public Downloads and
 * report the outcome in a toast. It can also open a share chooser that hands other apps a content
 * uri. Both need an existing file; sharing returns quietly without one, while saving shows the
 * not-saved toast. Both guess a MIME type from the name when none is given.
 */
package oh

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import com.zoho.livechat.android.R
import com.zoho.livechat.android.utils.FileUtil
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import java.io.File
import timing.TimeUtil

object FileShareUtil {
    /**
     * Saves the file to the device's Downloads folder under [fileName] (through MediaStore from Android 10, else
     * into the folder, which needs WRITE_EXTERNAL_STORAGE) and tells the user.
     */
    fun saveFile(context: Context, mimeType: String?, fileName: String, file: File?) {
        val saved = file?.takeIf { it.exists() }?.let { source ->
            val name = fileName.ifEmpty { source.name }
            // Any exception while copying is logged and turns into the not-saved toast instead of
            // propagating.
            runCatching {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val values = ContentValues().apply {
                        put(MediaStore.Downloads.DISPLAY_NAME, name)
                        put(MediaStore.Downloads.MIME_TYPE, mimeType ?: getMimeType(name, source))
                    }
                    // The !! turns a null insert result into an exception, which runCatching
                    // reports as not saved.
                    val uri = context.contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)!!
                    context.contentResolver.openOutputStream(uri)!!.use { output -> source.inputStream().use { it.copyTo(output) } }
                } else {
                    val folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).apply { mkdirs() }
                    // A file of that name already there is kept.
                    val target = File(folder, name).let { if (it.exists()) File(folder, FileUtil.getFileName(name, TimeUtil.getCurrentTime())) else it }
                    // copyTo without overwrite throws if the target exists, which the renaming
                    // above is there to avoid.
                    source.copyTo(target)
                    // The scan makes the new file visible to other apps before Android 10, where
                    // no MediaStore row was written.
                    MediaScannerConnection.scanFile(context, arrayOf(target.absolutePath), null, null)
                }
            }.onFailure { LiveChatUtil.log(it) }.isSuccess
        } == true
        MobilistenUtil.showToast(if (saved) R.string.chat_file_saved else R.string.chat_file_not_saved)
    }

    /** Offers the file to other apps (a share chooser); its type is [mimeType], else the one of [fileName]'s extension. */
    fun shareFile(context: Context, fileName: String, mimeType: String?, file: File?) {
        if (file?.exists() != true) return
        // The read grant lets the receiving app open the content uri.
        val intent = Intent(Intent.ACTION_SEND)
            .setType(mimeType ?: getMimeType(fileName, file))
            .putExtra(Intent.EXTRA_STREAM, FileUtil.getContentUri(context, file))
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(Intent.createChooser(intent, null))
    }

    /**
     * The name's extension is tried before the file's own, e.g. "report.pdf" for a cache file
     * without an extension gives application/pdf; the generic binary type is the last resort.
     */
    private fun getMimeType(fileName: String, file: File): String =
        MimeTypeMap.getSingleton().let { it.getMimeTypeFromExtension(fileName.substringAfterLast('.')) ?: it.getMimeTypeFromExtension(file.extension) }
            ?: "application/octet-stream"
}
