/*
 * Each call builds a fresh UpdateMessageStatusUseCase on ChatController.repository, so nothing is
 * cached.
 */
package chat.upload

import usecases.UpdateMessageStatusUseCase

internal object LazyProviderUpdateMessageStatus : () -> UpdateMessageStatusUseCase {
	override fun invoke(): UpdateMessageStatusUseCase = UpdateMessageStatusUseCase(ChatController.repository)
}
