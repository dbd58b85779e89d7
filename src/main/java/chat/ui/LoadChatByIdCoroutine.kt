/*
 * A suspend function object that, when invoked, returns LiveChatUtil.getChat for the given chat
 * id, or null.
 */
package chat.ui

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.CoroutineScope

internal class LoadChatByIdCoroutine(
    private val chid: String?
) : suspend (CoroutineScope) -> SalesIQChat? {
    override suspend fun invoke(scope: CoroutineScope): SalesIQChat? = LiveChatUtil.getChat(chid)
}
