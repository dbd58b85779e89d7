/*
 * The lookup runs on Dispatchers.IO, and withContext then resumes on the dispatcher that invoked
 * this object, which is where the dialog is built. That dispatcher therefore has to be one that
 * can show UI.
 */
package chat.ui

import com.zoho.livechat.android.R
import com.zoho.livechat.android.utils.LiveChatUtil
import dialogs.DialogUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Checks that the fragment's chat still exists. When it is gone, a dialog tells the user and its button
 * closes the screen.
 */
internal class ShowEndChatDialogCoroutine(
    private val fragment: ChatFragment
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The id is the current chat's chid, else activeChatId; with neither there is nothing to
        // check, so no dialog is shown.
        val chatId = fragment.currentChat?.chid ?: fragment.activeChatId ?: return
        val chat = withContext(Dispatchers.IO) { LiveChatUtil.getChat(chatId) }
        if (chat == null) {
            // isCancelable = false leaves the button as the only way to dismiss the dialog.
            DialogUtils.showAlertDialog(
                fragment.activity,
                fragment.getString(R.string.chat_unavailable_title),
                fragment.getString(R.string.chat_unavailable_message),
                fragment.getString(R.string.chat_close_action),
                { dialog, _ ->
                    dialog.dismiss()
                    // activity is read again at tap time and may be null by then, in which case
                    // nothing is finished.
                    fragment.activity?.finish()
                },
                isCancelable = false
            )
        }
    }
}
