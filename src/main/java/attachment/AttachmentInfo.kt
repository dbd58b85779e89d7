package attachment

import android.graphics.Bitmap
import android.net.Uri

/** An image attached on the feedback screen: its cache copy [uri], name, formatted size, thumbnail and source. */
data class AttachmentInfo(
    val uri: Uri,
    val name: String,
    var size: String,
    var bitmap: Bitmap,
    val originalUri: Uri,
)
