package chat.ui

import com.zoho.livechat.android.modules.messages.domain.entities.Message
import kotlinx.coroutines.CoroutineScope

internal class MessageLookupAltTask(
    private val messageId: String
) : suspend (CoroutineScope) -> Message? {
    override suspend fun invoke(scope: CoroutineScope): Message? =
        Message.Lookup.findById(messageId)
}
