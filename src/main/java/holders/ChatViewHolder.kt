/*
 * Looks up each view of the chat screen once, when the holder is built, so callers reuse the
 * references instead of searching the view tree again. Every field has a non-null type, so a root
 * view that lacks any of these ids makes construction throw a NullPointerException.
 */
package holders

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.zoho.livechat.android.R

/**
 * The views of the chat screen, found once in its root view, and the id of the message shown in the edit or
 * reply layout.
 */
class ChatViewHolder(val rootView: View) {
    val recyclerView: RecyclerView = rootView.findViewById(R.id.chat_messages)
    val emptyView: View = rootView.findViewById(R.id.chat_empty)
    val bannerView: TextView = rootView.findViewById(R.id.chat_banner)
    val networkStatusLayout: View = rootView.findViewById(R.id.chat_network_status)
    val queueLayout: TextView = rootView.findViewById(R.id.chat_queue)
    val waitingLayout: TextView = rootView.findViewById(R.id.chat_waiting)
    val endChatTimerLayout: TextView = rootView.findViewById(R.id.chat_end_timer)
    val replyIndicator: View = rootView.findViewById(R.id.chat_reply_indicator)
    val editReplyLayout: ConstraintLayout = rootView.findViewById(R.id.chat_edit_reply)
    val editReplyTitle: TextView = rootView.findViewById(R.id.chat_edit_reply_title)
    val editReplyText: TextView = rootView.findViewById(R.id.chat_edit_reply_text)
    val editReplyClose: View = rootView.findViewById(R.id.chat_edit_reply_close)
    val inputLayout: View = rootView.findViewById(R.id.chat_input_layout)
    val messageInput: EditText = rootView.findViewById(R.id.chat_message_input)
    /**
     * This is not a separate view: it returns the same EditText as messageInput, so either name
     * reaches the same field.
     */
    val inputView: EditText get() = messageInput
    val attachButton: View = rootView.findViewById(R.id.chat_attach)
    val voiceButton: View = rootView.findViewById(R.id.chat_voice)
    val sendButton: View = rootView.findViewById(R.id.chat_send)
    /**
     * Starts as null and is changed only by callers; this class never clears it.
     */
    var messageId: String? = null
}
