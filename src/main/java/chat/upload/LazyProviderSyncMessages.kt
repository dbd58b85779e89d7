/*
 * Each call builds a new SyncMessagesUseCase on ChatController.repository.
 */
package chat.upload

import usecases.SyncMessagesUseCase

internal object LazyProviderSyncMessages : () -> SyncMessagesUseCase {
	override fun invoke(): SyncMessagesUseCase = SyncMessagesUseCase(ChatController.repository)
}
