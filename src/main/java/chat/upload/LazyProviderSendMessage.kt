/*
 * Each call builds a new SendMessageUseCase on ChatController.repository.
 */
package chat.upload

import usecases.SendMessageUseCase

internal object LazyProviderSendMessage : () -> SendMessageUseCase {
	override fun invoke(): SendMessageUseCase = SendMessageUseCase(ChatController.repository)
}
