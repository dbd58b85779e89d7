/*
 * Each call builds a new ClearMessagesUseCase on ChatController.repository.
 */
package chat.upload

import usecases.ClearMessagesUseCase

internal object LazyProviderClearMessages : () -> ClearMessagesUseCase {
	override fun invoke(): ClearMessagesUseCase = ClearMessagesUseCase(ChatController.repository)
}
