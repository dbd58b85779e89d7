/*
 * Toasts and mime type lookups that need no caller context: they use the application recorded at
 * startup, and without it they do nothing or return null.
 */
package com.zoho.livechat.android.utils

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.annotation.StringRes
import com.zoho.livechat.android.provider.MobilistenInitProvider

object MobilistenUtil {

    /** Shows the text as a toast, from any thread (it is posted to the main thread). */
    fun showToast(message: String?, duration: Int = Toast.LENGTH_SHORT) {
        val application = MobilistenInitProvider.application() ?: return
        // Null or empty text shows nothing, so a failed result without a message stays silent.
        if (message.isNullOrEmpty()) return
        Handler(Looper.getMainLooper()).post { Toast.makeText(application, message, duration).show() }
    }

    fun showToast(@StringRes resId: Int) {
        showToast(MobilistenInitProvider.application()?.getString(resId))
    }

    object Files {
        /** The uri's type as the content resolver knows it, else by its file extension. */
        fun getMimeType(uri: Uri?): String? {
            uri ?: return null
            // When the resolver knows no type, the uri string's extension decides; for example, a
            // uri ending in .pdf gives application/pdf.
            return MobilistenInitProvider.application()?.contentResolver?.getType(uri)
                ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()))
        }
    }

    object Media {
        fun getMimeType(uri: Uri?): String? = Files.getMimeType(uri)
    }
}
