/*
 * A singleton function that returns a new ChatViewState on every call.
 */
package chat.ui

object ViewStateFactory : () -> ChatFragment.ChatViewState {
    override fun invoke(): ChatFragment.ChatViewState {
        return ChatFragment.ChatViewState()
    }
}
