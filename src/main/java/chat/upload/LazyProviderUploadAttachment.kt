/*
 * Each call builds a fresh UploadAttachmentUseCase on ChatController.repository, nothing cached.
 */
package chat.upload

import usecases.UploadAttachmentUseCase

internal object LazyProviderUploadAttachment : () -> UploadAttachmentUseCase {
	override fun invoke(): UploadAttachmentUseCase = UploadAttachmentUseCase(ChatController.repository)
}
