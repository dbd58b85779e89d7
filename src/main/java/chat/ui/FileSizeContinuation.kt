/*
 * Builds a name from fileName and the timestamp with FileUtil.getFileName, then returns whatever
 * FileUtil.checkImageDimension gives for the file.
 */
package chat.ui

import com.zoho.livechat.android.utils.FileUtil
import java.io.File

class FileSizeContinuation {

    operator fun invoke(file: File?, fileName: String?, currentTimeMillis: Long): File? {
        return FileUtil.checkImageDimension(
            file,
            FileUtil.getFileName(fileName, currentTimeMillis)
        )
    }
}
