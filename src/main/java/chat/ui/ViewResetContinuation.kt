/*
 * When the string has text, resets the chat root view and sets the view alpha to 0; otherwise it
 * does nothing.
 */
package chat.ui

import extensions.hasText
import extensions.reset

class ViewResetContinuation(private val chat: ChatFragment) {

    suspend fun invoke(string: String?) {
        if (string.hasText()) {
            chat.chatViewHolder.rootView.reset()
            chat.resetViewAlpha(0f)
        }
    }
}
