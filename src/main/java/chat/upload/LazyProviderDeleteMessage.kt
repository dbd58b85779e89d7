/*
 * Each call builds a new DeleteMessageUseCase on ChatController.repository.
 */
package chat.upload

import usecases.DeleteMessageUseCase

internal object LazyProviderDeleteMessage : () -> DeleteMessageUseCase {
	override fun invoke(): DeleteMessageUseCase = DeleteMessageUseCase(ChatController.repository)
}
