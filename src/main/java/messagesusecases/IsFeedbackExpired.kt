/*
 * Hands out a checking function rather than an answer; each call of that function asks the
 * repository afresh, and skips it entirely when expiry is not to be considered.
 */
package messagesusecases

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import messagesrepository.MessagesRepository

class IsFeedbackExpired(private val messagesRepository: MessagesRepository) {
    /**
     * A check (considerExpiryTime, chatId): with considerExpiryTime, whether the chat's feedback card is older
     * than the app's feedback window.
     */
    fun invoke(): SalesIQResult<(Boolean, String) -> Boolean> = SalesIQResult.success { considerExpiryTime, chatId ->
        considerExpiryTime && messagesRepository.isFeedbackExpired(chatId)
    }
}
