/*
 * Copies the stream into the cache directory under a name that FileUtil builds from fileName and
 * time.
 */
package chat.ui

import com.zoho.livechat.android.utils.FileUtil
import java.io.File
import java.io.InputStream

internal suspend fun ChatFragment.writeFileCoroutine(stream: InputStream, fileName: String, time: Long): File? {
    return FileUtil.writeFileToCacheDirectory(stream, FileUtil.getFileName(fileName, time))
}
