package com.zoho.livechat.android.utils

import com.zoho.livechat.android.provider.MobilistenInitProvider
import java.io.File

object FileUtil {
    /** The file of that name in the app's files folder (it need not exist yet). */
    fun getFileFromDisk(fileName: String?): File =
        File(MobilistenInitProvider.application()!!.filesDir, fileName.orEmpty())
}
