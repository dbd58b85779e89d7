package chat.upload

import chat.ui.ChatFragment
import com.zoho.livechat.android.ui.activities.ChatActivity
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import utils.ActivityTracker

internal object SendImageCoroutine {

	/**
	 * Nothing is sent unless the fragment taken from the list is a ChatFragment; the type is
	 * always image/jpeg, and the size is read before sending.
	 */
	suspend fun invokeTyped(suggestion: Ref.ObjectRef<*>, file: File, id: Long?) {
		// The image is handed to the chat fragment of the chat activity on screen, if there is one
		((ActivityTracker.currentActivity() as? ChatActivity)?.supportFragmentManager?.fragments?.let { it.firstOrNull() } as? ChatFragment)?.sendFile(
			file = file,
			fileType = "image/jpeg",
			attachmentName = suggestion.element as String?,
			fileSize = withContext(Dispatchers.IO) { ImageSizeCoroutine.invokeTyped(file) },
			subFormId = id
		)
	}
}
