/*
 * Each call builds a fresh GetLastMessageUseCase on ChatController.repository, nothing cached.
 */
package chat.upload

import usecases.GetLastMessageUseCase

internal object LazyProviderGetLastMessage : () -> GetLastMessageUseCase {
	override fun invoke(): GetLastMessageUseCase = GetLastMessageUseCase(ChatController.repository)
}
