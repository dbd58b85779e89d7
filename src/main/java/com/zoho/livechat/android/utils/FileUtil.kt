package com.zoho.livechat.android.utils

import android.net.Uri
import android.provider.OpenableColumns
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.MobilistenInitProvider
import java.io.File
import java.io.InputStream

object FileUtil {
    /** The file of that name in the app's files folder (it need not exist yet). */
    fun getFileFromDisk(fileName: String?): File =
        File(MobilistenInitProvider.application()!!.filesDir, fileName.orEmpty())

    /** The name a file picked or taken at [time] is kept under: "<time>_<name>". */
    fun getFileName(fileName: String?, time: Long): String = time.toString() + "_" + fileName.orEmpty()

    /** The file's display name as its provider gives it, else the uri's last segment. */
    fun getFileNameFromUri(uri: Uri?): String? {
        uri ?: return null
        val name = runCatching {
            MobilistenInitProvider.application()?.contentResolver
                ?.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
                ?.use { cursor -> if (cursor.moveToFirst()) cursor.getString(0) else null }
        }.getOrNull()
        return name ?: uri.lastPathSegment
    }

    /** Copies the stream into a file of that name in the app's cache folder; null when it cannot. */
    fun writeFileToCacheDirectory(stream: InputStream, fileName: String): File? = runCatching {
        val file = File(MobilistenInitProvider.application()!!.cacheDir, fileName)
        stream.use { input -> file.outputStream().use { input.copyTo(it) } }
        file
    }.onFailure { LiveChatUtil.log(it) }.getOrNull()

    fun getDimensions(width: Int, height: Int): Message.Attachment.Dimension? =
        if (width > 0 && height > 0) Message.Attachment.Dimension(width, height) else null

    /** A copy of the image scaled down to the size the chat sends, under [fileName], or the file itself. */
    fun checkImageDimension(file: File?, fileName: String): File? {
        TODO("#8")
    }
}
