/*
 * Runs the chat id lookup first and tries the conversation id lookup only when that one returns
 * null.
 */
package chat.ui

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.CoroutineScope

/**
 * The fragment's chat by its chat id, else by its acknowledgement key taken as a conversation id.
 */
internal class ResolveChatCoroutine(
    private val fragment: ChatFragment
) : suspend (CoroutineScope) -> SalesIQChat? {
    /**
     * currentChat's chid wins when present; a current chat whose chid is null still falls to
     * activeChatId, and a null chat there goes on to the key.
     */
    override suspend fun invoke(scope: CoroutineScope): SalesIQChat? =
        LiveChatUtil.getChat(fragment.currentChat?.chid ?: fragment.activeChatId)
            ?: LiveChatUtil.getChatFromConvID(fragment.acknowledgementKey)
}
