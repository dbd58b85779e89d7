/*
 * Each call builds a fresh SearchMessagesUseCase on ChatController.repository, nothing cached.
 */
package chat.upload

import usecases.SearchMessagesUseCase

internal object LazyProviderSearchMessages : () -> SearchMessagesUseCase {
	override fun invoke(): SearchMessagesUseCase = SearchMessagesUseCase(ChatController.repository)
}
