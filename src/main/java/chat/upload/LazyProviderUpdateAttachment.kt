/*
 * Each call builds a fresh UpdateAttachmentUseCase on ChatController.repository, nothing cached.
 */
package chat.upload

import usecases.UpdateAttachmentUseCase

internal object LazyProviderUpdateAttachment : () -> UpdateAttachmentUseCase {
	override fun invoke(): UpdateAttachmentUseCase = UpdateAttachmentUseCase(ChatController.repository)
}
