/*
 * Each call builds a new GetAttachmentUseCase on ChatController.repository.
 */
package chat.upload

import usecases.GetAttachmentUseCase

internal object LazyProviderGetAttachment : () -> GetAttachmentUseCase {
	override fun invoke(): GetAttachmentUseCase = GetAttachmentUseCase(ChatController.repository)
}
