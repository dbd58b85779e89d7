/*
 * Each call builds a new UpdateMessageUseCase on ChatController.repository.
 */
package chat.upload

import usecases.UpdateMessageUseCase

internal object LazyProviderUpdateMessage : () -> UpdateMessageUseCase {
	override fun invoke(): UpdateMessageUseCase = UpdateMessageUseCase(ChatController.repository)
}
