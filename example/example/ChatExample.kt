package example

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import chat.ui.ChatFragment
import com.zoho.livechat.android.modules.messages.ui.viewmodels.ChatViewModel
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.ui.activities.ChatActivity
import com.zoho.livechat.android.utils.LiveChatUtil
import config.SDKConfig
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import tasks.AppDataSyncThread

/**
 * The chat: the host app gives its app id, a conversation is started on the stand-in server and an operator
 * answers it; the host opens the chat screen for the conversation, the visitor sends a message, and the live
 * connection's part is played by one "receivelivechat" broadcast (the operator is typing).
 */
fun runChatExample(run: ExampleRun) {
    println("== Chat")
    Robolectric.setupContentProvider(MobilistenInitProvider::class.java) // what the app's process start does
    SDKConfig.appId = "example_app"
    run.stub.chat.setApp("example_app", """{"message_actions":["Copy","Edit","Reply","Delete","Retry"],"waiting_time":120}""")
    AppDataSyncThread("example_app").apply { start(); join() }

    ChatViewModel().startNewConversation("example_conversation", "support", 1, "Hi, my parcel has not arrived.", "Support", false)
    repeat(50) { if (LiveChatUtil.getChatFromConvID("example_conversation") == null) run.settle(100) }
    val chat = LiveChatUtil.getChatFromConvID("example_conversation")
    run.show("conversation started", chat)
    run.stub.chat.addOperatorMessage("example_conversation", "Ann", "Text", "Sorry to hear that! Track it at https://example.com/track")

    // The host app opens the chat screen for its conversation.
    run.host.startActivity(Intent(run.host, ChatActivity::class.java).putExtra("conversation_id", "example_conversation"))
    val intent = shadowOf(run.host).nextStartedActivity
    val activity = Robolectric.buildActivity(ChatActivity::class.java, intent).setup().get()
    val fragment = activity.supportFragmentManager.fragments.first() as ChatFragment
    run.settle(1000)
    run.show("title", activity.supportActionBar?.title)
    run.show("messages listed", (0 until fragment.chatAdapter.itemCount).map { fragment.chatAdapter.getMessage(it)?.content })

    fragment.chatViewHolder.messageInput.setText("It was due on Monday.")
    fragment.chatViewHolder.sendButton.performClick()
    run.settle(1000)
    run.show("newest message after sending", fragment.chatAdapter.getMessage(0)?.let { "${it.content} (${it.status})" })
    run.showReceived("/chat/conversations/example_conversation/messages")

    LocalBroadcastManager.getInstance(activity).sendBroadcast(
        Intent("receivelivechat").putExtra("message", "ontyping").putExtra("chid", chat?.rchatid).putExtra("typing", true)
    )
    run.settle()
    run.show("toolbar subtitle after the \"ontyping\" broadcast", activity.toolbar.subtitle)
    run.screenshot(activity, "chat")
}
