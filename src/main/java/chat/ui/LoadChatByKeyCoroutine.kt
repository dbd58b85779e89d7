/*
 * A suspend function object that passes key to LiveChatUtil.getChat when invoked and returns its
 * chat, or null.
 */
package chat.ui

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.CoroutineScope

internal class LoadChatByKeyCoroutine(
    private val key: String?
) : suspend (CoroutineScope) -> SalesIQChat? {
    override suspend fun invoke(scope: CoroutineScope): SalesIQChat? = LiveChatUtil.getChat(key)
}
