/*
 * Each call builds a new ResendMessageUseCase on ChatController.repository.
 */
package chat.upload

import usecases.ResendMessageUseCase

internal object LazyProviderResendMessage : () -> ResendMessageUseCase {
	override fun invoke(): ResendMessageUseCase = ResendMessageUseCase(ChatController.repository)
}
