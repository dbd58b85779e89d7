/*
 * Each call builds a fresh DownloadAttachmentUseCase on ChatController.repository, nothing cached.
 */
package chat.upload

import usecases.DownloadAttachmentUseCase

internal object LazyProviderDownloadAttachment : () -> DownloadAttachmentUseCase {
	override fun invoke(): DownloadAttachmentUseCase = DownloadAttachmentUseCase(ChatController.repository)
}
