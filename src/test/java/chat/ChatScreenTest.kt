/*
 * Drives the chat screen, ChatActivity with its ChatFragment, under Robolectric against a per-test
 * server. It covers opening a conversation, sending, editing and replying from the input,
 * long-press message actions, and the "receivelivechat" local broadcasts that drive banners,
 * timers, typing, translation consent, closing and network state. open builds the activity with
 * one extra, keeps its controller for tearDown, and waits until the app settings reach storage
 * before returning the fragment. The helpers click views or send broadcasts and then settle, so
 * main-looper work lands before each check. The file-level waitUntil and settle advance the
 * looper's clock 10 ms per pass, so delayed UI posts run.
 */
package chat

import android.content.BroadcastReceiver
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import chat.ui.ChatFragment
import chat.ui.ReplyMessageHandler
import com.zoho.livechat.android.R
import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.ui.viewmodels.ChatViewModel
import com.zoho.livechat.android.provider.ChatTimerStore
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.ui.activities.ChatActivity
import com.zoho.livechat.android.utils.LiveChatUtil
import config.SDKConfig
import config.ServerConfig
import conversationsrepository.ConversationsRepository
import errors.ErrorCode
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import storage.ChatStorage
import waiting.WaitingChatsStore
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ChatScreenTest {
    /**
     * A server for each test; tearDown stops it only after the screens are gone.
     */
    private lateinit var stub: StubServer
    /**
     * Every opened screen is kept here so tearDown can end its lifecycle.
     */
    private val screens = mutableListOf<ActivityController<ChatActivity>>()
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Robolectric.setupContentProvider(MobilistenInitProvider::class.java) // the process start
        stub = StubServer.start(0)
        ServerConfig.baseUrl = stub.url()
        SDKConfig.appId = "app_1"
        // All five actions are enabled, so every long-press option exists. The translation consent
        // settings make a translated refreshchat broadcast ask for consent.
        stub.chat.setApp(
            "app_1", """{"message_actions":["Copy","Edit","Reply","Delete","Retry"],"waiting_time":120,
            "translate_consent_policy_url":"https://example.com/policy","translate_consent_config":2}"""
        )
    }

    @After
    fun tearDown() {
        screens.forEach { it.pause().stop().destroy() } // their receivers go with them
        stub.stop()
    }

    /**
     * A null question starts a conversation with no first message, which gives the empty view in
     * the first test.
     */
    private fun startChat(ack: String = "conv_1", question: String? = "Where is my order?"): SalesIQChat {
        ChatViewModel().startNewConversation(ack, "dept_1", 1, question, "Sales", false)
        waitUntil { LiveChatUtil.getChatFromConvID(ack) != null }
        return LiveChatUtil.getChatFromConvID(ack)!!
    }

    /** Opens the chat screen as a host app would, with the given extra. */
    private fun open(name: String, id: String?): ChatFragment {
        // The extra's name chooses how the screen finds its chat: by "chid" or by
        // "conversation_id".
        val intent = Intent(app, ChatActivity::class.java).putExtra(name, id)
        val screen = Robolectric.buildActivity(ChatActivity::class.java, intent).setup()
        screens.add(screen)
        settle()
        waitUntil { ChatStorage.getInstance(app).data.value.appData != null } // the app's settings, fetched as the chat opens
        return screen.get().supportFragmentManager.fragments.first() as ChatFragment
    }

    private fun broadcast(vararg extras: Pair<String, Any>) {
        val intent = Intent("receivelivechat")
        // Booleans travel as boolean extras and everything else as strings, so 60 for
        // "endtimertime" and the millisecond time for "endtimerstart" arrive as text.
        extras.forEach { (name, value) -> if (value is Boolean) intent.putExtra(name, value) else intent.putExtra(name, value.toString()) }
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent)
        // Settling after each broadcast lets the receivers' main-thread work run before the
        // assertion.
        settle()
    }

    /**
     * Message contents in adapter order; position 0 holds the newest message.
     */
    private val ChatFragment.texts get() = (0 until chatAdapter.itemCount).map { chatAdapter.getMessage(it)?.content }
    /**
     * Only rows that are laid out have a view holder, so the !! fails for a row that isn't.
     */
    private fun ChatFragment.row(position: Int) = chatViewHolder.recyclerView.findViewHolderForAdapterPosition(position)!!.itemView
    /**
     * Null when the toolbar has no subtitle, which the typing tests read as no typing line.
     */
    private val ChatFragment.subtitle get() = (requireActivity() as ChatActivity).toolbar.subtitle?.toString()

    private fun ChatFragment.send(text: String) {
        chatViewHolder.messageInput.setText(text)
        chatViewHolder.sendButton.performClick()
        settle()
    }

    /** Long-presses the row and picks the action in the options dialog. */
    private fun ChatFragment.action(position: Int, label: String) {
        row(position).performLongClick()
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // first throws when no item has the label, so the test fails if that action isn't offered
        // for the row.
        val index = (0 until list.adapter.count).first { list.adapter.getItem(it) == label }
        list.performItemClick(null, index, index.toLong())
        settle()
    }

    /**
     * The text of each message the server holds for the conversation, oldest first.
     */
    private fun serverTexts(chat: SalesIQChat) = stub.chat.messages(chat.convID).map { it.get("message").asString }

    // C1: open a conversation

    @Test
    fun openingAConversationListsItNewestFirstWithLinksTitleAndReadState() {
        // A conversation started with no question opens with the empty view shown.
        val empty = open("conversation_id", startChat("conv_0", null).convID)
        assertEquals(View.VISIBLE, empty.chatViewHolder.emptyView.visibility)

        val chat = startChat()
        stub.chat.addOperatorMessage(chat.convID, "Ann", "Text", "Track it at https://example.com/track")
        // Three unread before opening; opening marks the chat read, so one read request goes out
        // and the count falls to 0.
        ConversationsRepository().setUnreadCount(chat.chid, 3)
        val fragment = open("chid", chat.chid)
        waitUntil { fragment.chatAdapter.itemCount == 2 }
        assertEquals(listOf("Track it at https://example.com/track", "Where is my order?"), fragment.texts)
        assertEquals(View.GONE, fragment.chatViewHolder.emptyView.visibility)
        // The title comes from the department name given when the chat started.
        assertEquals("Sales", (fragment.requireActivity() as ChatActivity).supportActionBar!!.title)
        assertEquals(chat.chid, LiveChatUtil.getCurrentChatID())
        waitUntil { stub.received(".*/read").size == 1 && ZohoLiveChat.Notifications.getUnreadCount() == 0 }

        val text = fragment.row(0).findViewById<TextView>(R.id.chat_row_content).text as Spanned
        // The link in the operator's text is the row's only clickable span, and clicking it starts
        // an activity for that URI.
        text.getSpans(0, text.length, ClickableSpan::class.java).single().onClick(fragment.row(0))
        assertEquals(Uri.parse("https://example.com/track"), shadowOf(fragment.requireActivity()).nextStartedActivity.data)
    }

    // C2: send, edit and reply from the input

    @Test
    fun sendEditAndReplyFromTheInput() {
        val chat = startChat()
        val fragment = open("chid", chat.chid)
        val holder = fragment.chatViewHolder
        fragment.send("Hello")
        waitUntil { fragment.chatAdapter.getMessage(0)?.let { it.content == "Hello" && it.status == Message.Status.Sent } == true }
        // The server now holds the question and the new text in that order, and the input has been
        // emptied.
        assertEquals(listOf("Where is my order?", "Hello"), serverTexts(chat))
        assertEquals("", holder.messageInput.text.toString())

        // Edit puts the old text back in the input. The next send replaces the message, the server
        // flags it edited and the edit bar hides again.
        fragment.action(0, "Edit")
        assertEquals("Hello", holder.messageInput.text.toString())
        fragment.send("Hello there")
        waitUntil { fragment.texts.first() == "Hello there" }
        assertTrue(stub.chat.messages(chat.convID).last().get("edited").asBoolean)
        assertEquals(View.GONE, holder.editReplyLayout.visibility)

        val question = fragment.chatAdapter.getMessage(1)!!
        // Starting a reply shows the quoted text in the edit bar, and the reply indicator ends at
        // alpha 0.
        ReplyMessageHandler(fragment).handleReply(question) // a swipe on the row
        waitUntil { holder.editReplyText.text == "Where is my order?" }
        assertEquals(View.VISIBLE to 0f, holder.editReplyLayout.visibility to holder.replyIndicator.alpha)
        fragment.send("It is urgent")
        waitUntil { stub.chat.messages(chat.convID).size == 3 }
        // The server receives the question's uniqueID as reply_to, and the new row shows the
        // quote.
        assertEquals(question.uniqueID, stub.chat.messages(chat.convID).last().get("reply_to").asString)
        waitUntil { fragment.row(0).findViewById<TextView>(R.id.chat_row_quote).text == "Where is my order?" }
    }

    // C3: message actions

    @Test
    fun messageActionsCopyRetryDeleteAndFeedback() {
        val chat = startChat()
        stub.chat.addOperatorMessage(chat.convID, "Ann", "Feedback", "Rate us")
        val fragment = open("chid", chat.chid)
        waitUntil { fragment.chatAdapter.itemCount == 2 }
        // Position 1 is the question, below the newer feedback card; Copy puts its text on the
        // clipboard.
        fragment.action(1, "Copy")
        val clipboard = app.getSystemService(ClipboardManager::class.java)
        assertEquals("Where is my order?", clipboard.primaryClip!!.getItemAt(0).text)

        // The first send fails with 500. Retry from the menu resends it, and the server then holds
        // "Thanks".
        stub.failNext(".*/messages", 500)
        fragment.send("Thanks")
        waitUntil { fragment.chatAdapter.getMessage(0)?.status == Message.Status.Failure }
        fragment.action(0, "Retry")
        waitUntil { fragment.chatAdapter.getMessage(0)?.status == Message.Status.Sent }
        assertEquals("Thanks", serverTexts(chat).last())

        // Delete asks first; confirming removes the message both on the screen and on the server.
        fragment.action(0, "Delete")
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.delete_message_for_all_confirmation), confirm.findViewById<TextView>(android.R.id.message)!!.text.toString())
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { "Thanks" !in fragment.texts }
        assertFalse("Thanks" in serverTexts(chat))

        // After the delete the feedback card is row 0 again, and rating it opens the feedback
        // dialog.
        val rating = fragment.row(0).findViewById<RatingBar>(R.id.chat_row_rating)
        rating.onRatingBarChangeListener.onRatingChanged(rating, 4f, true) // a tap on the fourth star
        settle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.chat_feedback_title), dialog.findViewById<TextView>(R.id.alertTitle)!!.text)

        // An upload that ends with the transfer-in-progress code is reported as a toast with the
        // matching string.
        fragment.finishUpload(null, ErrorCode.CHAT_TRANSFER_ALREADY_IN_PROGRESS.code)
        settle()
        assertEquals(app.getString(R.string.chat_transfer_already_in_progress), ShadowToast.getTextOfLatestToast())
    }

    // C5: the "receivelivechat" broadcasts

    @Test
    fun liveChatBroadcastsDriveTheScreen() {
        val chat = startChat()
        val fragment = open("chid", chat.chid)
        val holder = fragment.chatViewHolder
        val refreshes = mutableListOf<Intent>()
        // Registered after the screen, so it sees only the broadcasts sent from here on.
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { refreshes.add(intent) }
        }, IntentFilter("receivelivechat"))

        // Starting the waiting timer fills the queue line with the queue position; ending it with
        // show_connected_to_banner shows the attender's name in the banner.
        broadcast("message" to "refreshchat", "chid" to chat.chid, "StartWaitingTimer" to true)
        assertTrue(holder.queueLayout.text.startsWith("You are number 1 in the queue (0"))
        broadcast("message" to "refreshchat", "chid" to chat.chid, "EndWaitingTimer" to true,
            "show_connected_to_banner" to true, "attender_name" to "Ann")
        assertEquals("You are now connected to Ann", holder.bannerView.text.toString())

        // Starting the end-chat timer shows its layout; endchattimer with the same chat_id hides
        // it and clears the timer from ChatTimerStore.
        broadcast("message" to "chattimerstart", "chid" to chat.chid, "endtimerstart" to System.currentTimeMillis(), "endtimertime" to 60)
        assertEquals(View.VISIBLE, holder.endChatTimerLayout.visibility)
        assertEquals(chat.chid, refreshes.last { it.getStringExtra("message") == "refreshchat" }.getStringExtra("chid"))
        broadcast("message" to "endchattimer", "chat_id" to chat.chid)
        assertEquals(View.GONE, holder.endChatTimerLayout.visibility)
        assertNull(ChatTimerStore.getEndChatTimer(chat.chid))

        // A translated refreshchat asks for translation consent; accepting sends the language to
        // the server for this visitor.
        broadcast("message" to "refreshchat", "chid" to chat.chid, "istranslated" to true, "lang" to "fr")
        val consent = ShadowDialog.getLatestDialog() as AlertDialog
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { stub.chat.translationConsent(chat.visitorid) != null }
        assertEquals("fr", stub.chat.translationConsent(chat.visitorid).get("lang").asString)

        // endchat hides the input and shows the ended banner.
        broadcast("message" to "refreshchat", "chid" to chat.chid, "endchat" to true)
        assertEquals(View.GONE, holder.inputLayout.visibility)
        assertEquals("This chat has ended", holder.bannerView.text.toString())
    }

    // The rules of ChatBroadcastHandler's branches

    @Test
    fun broadcastsMatchTheChatIdOrTheAcknowledgementKey() {
        val chat = startChat()
        val other = startChat("conv_2")
        val fragment = open("chid", chat.chid)
        // A refreshchat for another chat leaves the open chat in place.
        broadcast("message" to "refreshchat", "chid" to other.chid)
        assertEquals(chat.chid, fragment.currentChat!!.chid)

        // Without a chid, the timer start applies to the open chat.
        broadcast("message" to "chattimerstart", "endtimerstart" to System.currentTimeMillis(), "endtimertime" to 60)
        // An end for another chat and key leaves the timer running; a bare key that matches the
        // open chat's ack ends it.
        broadcast("message" to "endchattimer", "chat_id" to other.chid, "acknowledgement_key" to "conv_2")
        assertEquals(View.VISIBLE, fragment.chatViewHolder.endChatTimerLayout.visibility)
        broadcast("message" to "endchattimer", "acknowledgement_key" to "conv_1")
        assertEquals(View.GONE, fragment.chatViewHolder.endChatTimerLayout.visibility)

        // a triggered bot chat parked under the key is released only for its own bot
        broadcast("message" to "triggered_chat", "bot_id" to "bot_1", "has_to_wait" to true)
        // has_to_wait parks the open chat under conv_1 with bot_1 and disables the input until
        // that entry is released.
        assertEquals("bot_1" to false, WaitingChatsStore.get("conv_1")!!.botId to fragment.chatViewHolder.messageInput.isEnabled)
        broadcast("message" to "triggered_chat", "bot_id" to "bot_2")
        assertFalse(fragment.chatViewHolder.messageInput.isEnabled)
        broadcast("message" to "triggered_chat", "bot_id" to "bot_1")
        waitUntil { fragment.chatViewHolder.messageInput.isEnabled }
        assertNull(WaitingChatsStore.get("conv_1"))
    }

    @Test
    fun typingShowsOnlyForTheServersChatIdOutsideMissedAndClosedChats() {
        // A chat saved directly with distinct local and server ids, so the test can tell which id
        // the screen matches typing against.
        ConversationsRepository().saveChat(SalesIQChat("local_1", "conv_9", "visitor_9", "rchat_9", status = SalesIQChat.STATUS_OPEN))
        val fragment = open("chid", "local_1")
        // Typing keyed by the local chid is ignored; the rchatid value turns the subtitle on, and
        // false turns it off.
        broadcast("message" to "ontyping", "chid" to "local_1", "typing" to true)
        assertNull(fragment.subtitle)
        broadcast("message" to "ontyping", "chid" to "rchat_9", "typing" to true)
        assertEquals("typing…", fragment.subtitle)
        broadcast("message" to "ontyping", "chid" to "rchat_9", "typing" to false)
        assertNull(fragment.subtitle)
        // Once the chat is missed and the screen refreshed, typing events no longer show.
        ConversationsRepository().saveChat(LiveChatUtil.getChat("local_1")!!.copy(status = SalesIQChat.STATUS_MISSED))
        broadcast("message" to "refreshchat", "chid" to "local_1")
        broadcast("message" to "ontyping", "chid" to "rchat_9", "typing" to true)
        assertNull(fragment.subtitle)
    }

    @Test
    fun aClosedChatIgnoresTheLaterEventsAndAChatThatIsGoneClosesTheScreen() {
        ConversationsRepository().saveChat(SalesIQChat("local_1", "conv_9", "visitor_9", "rchat_9", status = SalesIQChat.STATUS_CLOSED))
        val fragment = open("chid", "local_1")
        // A closed chat opens without the input, and closeui leaves the screen open.
        assertEquals(View.GONE, fragment.chatViewHolder.inputLayout.visibility)
        broadcast("message" to "closeui")
        assertFalse(fragment.requireActivity().isFinishing)

        // With the chat gone from storage, the validation broadcast opens a dialog, and confirming
        // it finishes the activity.
        ChatStorage.getInstance(app).update { it.copy(chats = it.chats - "local_1") }
        broadcast("message" to "validate_conversation_for_deletion")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        assertTrue(fragment.requireActivity().isFinishing)
    }

    @Test
    fun networkStatesShowTheOfflineLineAndSyncTheTranscriptOnceOnline() {
        val chat = startChat()
        val fragment = open("chid", chat.chid)
        // Opening syncs the newest page; the count after settling is the baseline for the checks
        // below.
        waitUntil { stub.received(".*/transcript").isNotEmpty() } // the newest page, on opening
        settle()
        val synced = stub.received(".*/transcript").size
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        // Saved so the same network can be put back after going offline.
        val online = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        connectivity.setActiveNetworkInfo(null)
        // Offline shows the network line and starts no sync.
        broadcast("message" to "networkstatus")
        assertEquals(View.VISIBLE, fragment.chatViewHolder.networkStatusLayout.visibility)
        assertEquals(synced, stub.received(".*/transcript").size)

        connectivity.setActiveNetworkInfo(online)
        // Back online, wmsconnect hides the line, leaves no subtitle and syncs the transcript once
        // more.
        broadcast("message" to "wmsconnect")
        assertEquals(View.GONE, fragment.chatViewHolder.networkStatusLayout.visibility)
        assertNull(fragment.subtitle)
        waitUntil { stub.received(".*/transcript").size == synced + 1 }
    }
}

/** Runs the main looper until [condition] holds (10 s at most); the chat screens' tests share it. */
internal fun waitUntil(condition: () -> Boolean) {
    // Each pass checks first, then runs the main looper for 10 ms of its clock so delayed posts
    // such as timers come due, and sleeps 5 ms for background work; after 10 s, check throws
    // "timed out".
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(5)
    }
}

/**
 * Twenty passes advance the looper clock by 20 × 10 = 200 ms and sleep about 100 ms of real time,
 * so in-flight work can post back.
 */
internal fun settle() = repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); Thread.sleep(5) }
