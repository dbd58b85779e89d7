/*
 * Turns a media Uri into a File. On API 24 and up it looks the file up by name through FileUtil;
 * below that it wraps the Uri path, and returns null when the path is absent.
 */
package chat.ui

import android.net.Uri
import android.os.Build
import com.zoho.livechat.android.utils.FileUtil
import java.io.File

class ResolveFileContinuation {

    operator fun invoke(uri: Uri): File? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileUtil.getFileFromDisk(FileUtil.getFileNameFromUri(uri))
        } else {
            uri.path?.let {
                File(it)
            }
        }
    }
}
