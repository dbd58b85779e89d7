/*
 * Passes a transcript sync request straight to the repository, which does the fetching, and
 * returns its MessageSyncData result; SyncType names which part of the transcript is wanted.
 */
package messagesusecases

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.messages.domain.entities.MessageSyncData
import messagesrepository.MessagesRepository

class SyncMessagesTranscript(private val messagesRepository: MessagesRepository) {

    /** Older pages (Top), newer ones (Bottom), or all that came while disconnected (Reconnection). */
    enum class SyncType { Top, Bottom, Reconnection }

    /**
     * Every argument goes through unchanged and in the same order, so the nullable ids and time
     * bounds are the repository's to interpret.
     */
    suspend fun invoke(
        acknowledgementKey: String?,
        visitorId: String?,
        chatId: String,
        rChatId: String?,
        resId: String?,
        fromTime: Long?,
        toTime: Long?,
        fromCache: Boolean,
        syncType: SyncType
    ): SalesIQResult<MessageSyncData> = messagesRepository.syncTranscript(
        acknowledgementKey, visitorId, chatId, rChatId, resId, fromTime, toTime, fromCache, syncType
    )
}
