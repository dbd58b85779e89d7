/*
 * Each call builds a fresh GetUnreadCountUseCase on ChatController.repository, nothing cached.
 */
package chat.upload

import usecases.GetUnreadCountUseCase

internal object LazyProviderGetUnreadCount : () -> GetUnreadCountUseCase {
	override fun invoke(): GetUnreadCountUseCase = GetUnreadCountUseCase(ChatController.repository)
}
