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
	suspend fun invokeTyped(attachmentNameRef: Ref.ObjectRef<*>, file: File, subFormId: Long?) {
		// The image is handed to the chat fragment of the chat activity on screen, if there is one
		((ActivityTracker.currentActivity() as? ChatActivity)?.supportFragmentManager?.fragments?.firstOrNull() as? ChatFragment)?.sendFile(
			file = file,
			fileType = "image/jpeg",
			attachmentName = attachmentNameRef.element as String?,
			fileSize = withContext(Dispatchers.IO) { ImageSizeCoroutine.invokeTyped(file) },
			subFormId = subFormId
		)
	}
}
