package chat.upload

import chat.ui.ChatFragment
import com.zoho.livechat.android.ui.activities.ChatActivity
import hm.s_2
import java.io.File
import kotlinx.coroutines.withContext
import rm.u0_2
import ul.o_2
import utils.ActivityTracker

internal object SendImageCoroutine {

	/**
	 * Nothing is sent unless the fragment taken from the list is a ChatFragment; the type is
	 * always image/jpeg, and the size is read before sending.
	 */
	suspend fun invokeTyped(suggestion: s_2<*>, file: File, id: Long?) {
		// The image is handed to the chat fragment of the chat activity on screen, if there is one
		((ActivityTracker.currentActivity() as? ChatActivity)?.supportFragmentManager?.fragments?.let { o_2.W(it) } as? ChatFragment)?.sendFile(
			file = file,
			fileType = "image/jpeg",
			attachmentName = suggestion.n as String?,
			fileSize = withContext(u0_2.b()) { ImageSizeCoroutine.invokeTyped(file) },
			subFormId = id
		)
	}
}
