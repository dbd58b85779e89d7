/*
 * Names, locates, copies and shrinks the chat's files, using the folders of the application that
 * MobilistenInitProvider recorded. getFileFromDisk throws without that application, and the other
 * calls turn failures into a fallback instead: a null, the uri's last segment, or the original
 * file.
 */
package com.zoho.livechat.android.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ExifInterface
import android.net.Uri
import android.provider.OpenableColumns
import androidx.core.content.FileProvider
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
        // Any query failure, such as a provider error or a missing permission, is swallowed; that
        // or an empty cursor falls back to the uri's last path segment.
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
        // Both streams are closed even when copying fails; an existing file of that name is
        // overwritten.
        stream.use { input -> file.outputStream().use { input.copyTo(it) } }
        file
    }.onFailure { LiveChatUtil.log(it) }.getOrNull()

    fun getDimensions(width: Int, height: Int): Message.Attachment.Dimension? =
        if (width > 0 && height > 0) Message.Attachment.Dimension(width, height) else null

    /** The content uri other apps are handed for a file of the app's files or cache folder. */
    fun getContentUri(context: Context, file: File): Uri =
        FileProvider.getUriForFile(context, context.packageName + ".chatfileprovider", file)

    /**
     * A copy of the image scaled down to the size the chat sends (its longer side [MAX_IMAGE_DIMENSION] pixels),
     * under [fileName] in the app's files folder, or the file itself when it is no larger or not an image.
     */
    fun checkImageDimension(file: File?, fileName: String): File? {
        file ?: return null
        // Reads only the header, filling width, height and mime type without allocating pixels; an
        // unreadable file leaves the sizes at -1, so it is returned unchanged.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.absolutePath, bounds)
        val longerSide = maxOf(bounds.outWidth, bounds.outHeight)
        if (longerSide <= MAX_IMAGE_DIMENSION) return file
        // The largest power of two not above the ratio keeps the decode at least the target size:
        // a 5000 pixel side gives 5000 / 1920 = 2, so sample 2 decodes to 2500.
        val options = BitmapFactory.Options().apply { inSampleSize = Integer.highestOneBit(longerSide / MAX_IMAGE_DIMENSION) }
        val decoded = BitmapFactory.decodeFile(file.absolutePath, options) ?: return file
        // The exact scale then finishes the job: 1920 / 2500 = 0.768 turns a 2500 by 1875 decode
        // into 1920 by 1440.
        val scale = MAX_IMAGE_DIMENSION.toFloat() / maxOf(decoded.width, decoded.height)
        val scaled = Bitmap.createScaledBitmap(decoded, Math.round(decoded.width * scale), Math.round(decoded.height * scale), true)
        // PNG stays PNG; every other type is written as JPEG at quality 90.
        val isPng = bounds.outMimeType == "image/png"
        val copy = getFileFromDisk(fileName)
        return runCatching {
            copy.outputStream().use { scaled.compress(if (isPng) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG, 90, it) }
            // A photo keeps its orientation.
            ExifInterface(file.absolutePath).getAttribute(ExifInterface.TAG_ORIENTATION)?.takeUnless { isPng }?.let {
                // Without the tag the copy would show unrotated, because decoding ignores the EXIF
                // orientation; saveAttributes rewrites the copy in place.
                ExifInterface(copy.absolutePath).apply { setAttribute(ExifInterface.TAG_ORIENTATION, it) }.saveAttributes()
            }
            copy
        }.onFailure { LiveChatUtil.log(it) }.getOrDefault(file)
    }

    const val MAX_IMAGE_DIMENSION = 1920
}
