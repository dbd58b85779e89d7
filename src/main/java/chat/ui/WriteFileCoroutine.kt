package chat.ui

import com.zoho.livechat.android.utils.w_2
import java.io.File
import java.io.InputStream

/**
 * The cache name is built from fileName and time; the result may be null.
 */
internal suspend fun ChatFragment.writeFileCoroutine(stream: InputStream, fileName: String, time: Long): File? {
    return w_2.writeFileToCacheDirectory(stream, w_2.getFileName(fileName, time))
}
