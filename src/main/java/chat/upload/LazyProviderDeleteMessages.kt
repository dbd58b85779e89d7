/*
 * Each call builds a fresh DeleteMessagesUseCase on ChatController.repository, nothing cached.
 */
package chat.upload

import usecases.DeleteMessagesUseCase

internal object LazyProviderDeleteMessages : () -> DeleteMessagesUseCase {
	override fun invoke(): DeleteMessagesUseCase = DeleteMessagesUseCase(ChatController.repository)
}
