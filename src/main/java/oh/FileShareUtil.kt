package oh

import android.content.Context
import java.io.File

object FileShareUtil {
    /** Saves the file to the device's shared storage and tells the user. */
    fun saveFile(context: Context, mimeType: String?, fileName: String, file: File?) {
        TODO("#8")
    }

    /** Offers the file to other apps (a share chooser). */
    fun shareFile(context: Context, fileName: String, mimeType: String?, file: File?) {
        TODO("#8")
    }
}
