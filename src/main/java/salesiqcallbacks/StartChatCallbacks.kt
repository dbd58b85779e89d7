/*
 * Holds the host's start-chat callbacks in a concurrent map until a result arrives, then runs each
 * at most once on the main dispatcher.
 */
package salesiqcallbacks

import callbackmodels.CallbackResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.ConcurrentHashMap

/** The host app's callbacks waiting for a chat to start, by the chat's acknowledgement key or id. */
object StartChatCallbacks {
    private val callbacks = ConcurrentHashMap<String, (CallbackResult<*>) -> Unit>()

    fun add(chatId: String, callback: (CallbackResult<*>) -> Unit) {
        // A second callback for the same key replaces the first, which then never runs.
        callbacks[chatId] = callback
    }

    /** Hands the result to the callback waiting for that chat (on the main thread), once. */
    suspend fun notifyStartChat(chatId: String?, result: CallbackResult<*>) {
        val callback = chatId?.let { callbacks.remove(it) } ?: return
        withContext(Dispatchers.Main) { callback(result) }
    }
}
