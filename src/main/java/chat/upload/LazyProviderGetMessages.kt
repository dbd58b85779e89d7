/*
 * Each call builds a new GetMessagesUseCase on ChatController.repository.
 */
package chat.upload

import usecases.GetMessagesUseCase

internal object LazyProviderGetMessages : () -> GetMessagesUseCase {
	override fun invoke(): GetMessagesUseCase = GetMessagesUseCase(ChatController.repository)
}
