/*
 * Each call builds a new CancelUploadUseCase on ChatController.repository.
 */
package chat.upload

import usecases.CancelUploadUseCase

internal object LazyProviderCancelUpload : () -> CancelUploadUseCase {
	override fun invoke(): CancelUploadUseCase = CancelUploadUseCase(ChatController.repository)
}
