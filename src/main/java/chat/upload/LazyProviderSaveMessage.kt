/*
 * Each call builds a new SaveMessageUseCase on ChatController.repository.
 */
package chat.upload

import usecases.SaveMessageUseCase

internal object LazyProviderSaveMessage : () -> SaveMessageUseCase {
	override fun invoke(): SaveMessageUseCase = SaveMessageUseCase(ChatController.repository)
}
