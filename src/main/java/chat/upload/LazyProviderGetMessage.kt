/*
 * Each call builds a new GetMessageUseCase on ChatController.repository.
 */
package chat.upload

import usecases.GetMessageUseCase

internal object LazyProviderGetMessage : () -> GetMessageUseCase {
	override fun invoke(): GetMessageUseCase = GetMessageUseCase(ChatController.repository)
}
