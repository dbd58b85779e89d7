package chat.ui

import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.CoroutineScope

internal class FeedbackPromptTask(
    private val message: Message,
    private val fragment: ChatFragment
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val feedbackRating = message.attachment?.rating ?: return
        if (!fragment.chatViewModel.isFeedbackExpired()) {
            LiveChatUtil.showFeedbackDialog(
                fragment.view?.context,
                fragment.currentChat,
                feedbackRating.toInt()
            )
        }
    }
}
