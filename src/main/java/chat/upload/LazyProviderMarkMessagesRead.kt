/*
 * Each call builds a fresh MarkMessagesReadUseCase on ChatController.repository, nothing cached.
 */
package chat.upload

import usecases.MarkMessagesReadUseCase

internal object LazyProviderMarkMessagesRead : () -> MarkMessagesReadUseCase {
	override fun invoke(): MarkMessagesReadUseCase = MarkMessagesReadUseCase(ChatController.repository)
}
