/*
 * Passes message fields and an optional file straight on to ChatController.chatService.
 */
package chat.upload

import com.zoho.livechat.android.modules.messages.domain.entities.Message
import java.io.File

internal object UploadAttachmentCoroutine {

	suspend fun invokeTyped(
		chatId: String?,
		chatKey: String?,
		senderId: String?,
		senderName: String?,
		text: String?,
		type: Message.Type?,
		attachment: Message.Attachment?,
		extras: Message.Extras?,
		file: File?
	) {
		// The fifth argument is always null, and a present file goes on as a one-item list, or
		// null when absent.
		ChatController.chatService.invoke(
			chatId,
			chatKey,
			senderId,
			senderName,
			null,
			text,
			type,
			attachment,
			extras,
			files = file?.let { listOf(it) }
		)
	}
}
