/*
 * Wraps fragment.fetchChat as a suspend function object, so the fragment's own fetch runs in
 * whichever coroutine invokes it.
 */
package chat.ui

import com.zoho.livechat.android.models.SalesIQChat
import kotlinx.coroutines.CoroutineScope

/**
 * Loads the chat of the fragment's chat id.
 */
internal class LoadChatCoroutine(
    private val fragment: ChatFragment
) : suspend (CoroutineScope) -> SalesIQChat? {
    override suspend fun invoke(scope: CoroutineScope): SalesIQChat? = fragment.fetchChat()
}
