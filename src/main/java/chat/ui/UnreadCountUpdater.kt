package chat.ui

import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

internal class UnreadCountUpdater(
    private val countRef: Ref.IntRef,
    private val fragment: ChatFragment
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        countRef.element = ZohoLiveChat.Notifications.getUnreadCount()
        if (!LiveChatUtil.requireChatGDPRConsent()) {
            fragment.chatViewModel.updateUnreadCount(fragment.currentChat!!.chid, 0)
        }
    }
}
