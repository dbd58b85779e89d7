/*
 * Sends a message action picked by the user to the matching ChatFragment call. Copy goes to
 * LiveChatUtil.copyText, edit and reply both go to openEditOrReply, and retry calls retryMessage.
 * Delete asks for confirmation first. It runs in two steps: handleOperation shows the dialog, and
 * deleteConfirmed picks a local or a remote delete once the user accepts. Any other action is only
 * logged.
 */
package chat.ui

import android.content.DialogInterface
import com.zoho.livechat.android.R
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.utils.ColorUtil
import com.zoho.livechat.android.utils.LiveChatUtil
import dialogs.DialogUtils
import extensions.isValid
import messageactions.MessageAction
import operations.MessageOperation

class MessageOperationHandler(
    private val chat: ChatFragment
) {

    fun handleOperation(messageOperationData: MessageOperation.MessageOperationData) {
        when (messageOperationData.action) {
            // Content is copied whenever it is non-null, even if it is empty. The comment is used
            // only when content is null, and nothing is copied when both are null.
            MessageAction.Copy -> {
                (if (messageOperationData.message?.content != null) {
                    messageOperationData.message?.content
                } else {
                    messageOperationData.message?.comment
                })?.let {
                    LiveChatUtil.copyText(it)
                }
            }
            MessageAction.Edit, MessageAction.Reply -> {
                chat.openEditOrReply(messageOperationData)
            }
            MessageAction.Delete -> {
                // No dialog appears while the fragment has no context. A message with a valid
                // uniqueID gets the delete-for-all wording; any other message gets the plain
                // confirmation.
                chat.context?.let { context ->
                    DialogUtils.showAlertDialog(
                        chat.requireActivity(),
                        chat.getString(R.string.delete_message_title),
                        chat.getString(if (messageOperationData.message?.uniqueID.isValid()) R.string.delete_message_for_all_confirmation else R.string.delete_message_confirmation),
                        chat.getString(R.string.delete_action),
                        { dialog, which ->
                            deleteConfirmed(messageOperationData, chat, dialog, which)
                        },
                        ColorUtil.getAttributeColor(context, R.attr.delete_button_color),
                        chat.getString(R.string.cancel_action),
                        { dialog, which ->
                            dismissDialog(dialog, which)
                        },
                        isCancelable = true
                    )
                }
            }
            MessageAction.Retry -> {
                messageOperationData.message?.let {
                    chat.retryMessage(it)
                }
            }
            else -> {
                LiveChatUtil.log("Unhandled message action: ${messageOperationData.action}")
            }
        }
    }

    private fun deleteConfirmed(
        messageOperationData: MessageOperation.MessageOperationData,
        chat: ChatFragment,
        dialog: DialogInterface,
        which: Int
    ) {
        // The dialog is dismissed before any delete branch runs, so it closes even when the
        // message is null.
        dialog.dismiss()
        messageOperationData.message?.let { message ->
            val conversationId = message.conversationId
            // With no conversationId, the message is only removed locally by chatId and id. With
            // one, a failed message is removed locally with the extra true flag, and a message in
            // any other status is deleted remotely by uniqueID.
            if (conversationId != null) {
                if (message.status == Message.Status.Failure) {
                    chat.viewModel.deleteMessage(
                        message.chatId,
                        message.id,
                        true
                    )
                } else {
                    chat.viewModel.deleteMessageFromRemote(
                        conversationId,
                        message.uniqueID
                    )
                }
            } else {
                chat.viewModel.deleteMessage(message.chatId, message.id)
            }
        }
    }

    /**
     * The which argument is ignored; both buttons' handlers only close the dialog here.
     */
    private fun dismissDialog(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
