/*
 * Starts a trigger through UTSRepository.initiateTrigger and returns its SalesIQResult of the chat
 * unchanged, adding no logic of its own.
 */
package utsusecases

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.uts.data.UTSRepository

class InitiateTrigger(private val utsRepository: UTSRepository) {
    suspend fun invoke(chatId: String?, triggerActionId: String?, isAppTracker: Boolean): SalesIQResult<SalesIQChat> =
        utsRepository.initiateTrigger(chatId, triggerActionId, isAppTracker)
}
