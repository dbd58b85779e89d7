package chat.ui

import android.widget.Toast
import com.zoho.livechat.android.R
import com.zoho.livechat.android.utils.MobilistenUtil
import errors.ErrorCode
import kotlinx.coroutines.CoroutineScope

internal class ErrorMessageTask(
    private val code: Int,
    private val fragment: ChatFragment
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val message = when (code) {
            ErrorCode.NO_ONLINE_USER_IN_DEPARTMENT.code ->
                fragment.getString(R.string.no_online_user_in_department)
            ErrorCode.CHAT_TRANSFER_ALREADY_IN_PROGRESS.code ->
                fragment.getString(R.string.chat_transfer_already_in_progress)
            else ->
                fragment.getString(R.string.general_error)
        }
        MobilistenUtil.showToast(message, Toast.LENGTH_SHORT)
    }
}
