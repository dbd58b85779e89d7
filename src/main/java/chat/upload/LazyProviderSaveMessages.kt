/*
 * Each call builds a new SaveMessagesUseCase on ChatController.repository.
 */
package chat.upload

import usecases.SaveMessagesUseCase

internal object LazyProviderSaveMessages : () -> SaveMessagesUseCase {
	override fun invoke(): SaveMessagesUseCase = SaveMessagesUseCase(ChatController.repository)
}
