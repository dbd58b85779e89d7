/*
 * Checks the chat view model's data work under Robolectric against a server started per test:
 * transcript paging, unread counts, feedback expiry, sending and its edit, reply, retry and delete
 * variants, starting, joining and leaving chats, drafts, logs, request-result mapping, attachment
 * upload and upload-job bookkeeping. setUp runs the init provider, points ServerConfig at the
 * server, registers the app's settings and records every "receivelivechat" local broadcast. Most
 * tests begin with startChat and then call the view model. They poll shared storage, state flows
 * or the server's record with waitUntil, because the view model's work finishes on background
 * scopes and posts back to the main looper.
 */
package chat

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.request.ResponseFetcher
import callbackmodels.CallbackResult
import chat.upload.ErrorDialogCoroutine
import chat.upload.UploadAttachmentCoroutine
import com.google.gson.JsonArray
import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.models.VisitorChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.MessageSyncData
import com.zoho.livechat.android.modules.messages.ui.viewmodels.ChatViewModel
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.ui.activities.ChatActivity
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.UploadJobsHolder
import config.SDKConfig
import config.ServerConfig
import conversationsusecases.GetFlowMessage
import debuginfo.DebugInfoData
import errors.ConversationIgnoredError
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import messageactions.MessageAction
import messagesrepository.MessagesRepository
import messagesusecases.SyncMessagesTranscript
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import salesiqcallbacks.StartChatCallbacks
import stubserver.StubServer
import storage.ChatStorage
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ChatDataTest {
    /**
     * A fresh server for each test on a port the system picks; some tests stop it early so that
     * every later request fails, and tearDown stops it again.
     */
    private lateinit var stub: StubServer
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each read takes the storage's current value; a check inside waitUntil therefore
     * sees new data on every pass instead of the value from its first read.
     */
    private val store get() = ChatStorage.getInstance(app).data.value
    /**
     * Filled in arrival order by the receiver from setUp, so last() is the newest broadcast; it
     * also holds the broadcasts sent while startChat ran.
     */
    private val broadcasts = mutableListOf<Intent>()

    @Before
    fun setUp() {
        Robolectric.setupContentProvider(MobilistenInitProvider::class.java) // the process start
        // Port 0 lets the system choose a free port; url() reports the chosen one, which is why
        // baseUrl is set only after start.
        stub = StubServer.start(0)
        ServerConfig.baseUrl = stub.url()
        SDKConfig.appId = "app_1"
        // Only Copy and Reply appear in message_actions, so Reply is enabled and Delete is not.
        // The waiting flow message is what getStatusMessage returns for the Waiting type. A
        // feedback_expiry_time of 1 is short enough that a 5 ms sleep puts a feedback card past
        // it.
        stub.chat.setApp(
            "app_1",
            """{"message_actions":["Copy","Reply"],"flow_messages":{"waiting":"Please wait"},"feedback_expiry_time":1}"""
        )
        // Registered before any test step, so broadcasts sent while a chat starts are captured
        // too; tests read the chid and conversation_id extras from them.
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                broadcasts.add(intent)
            }
        }, IntentFilter("receivelivechat"))
    }

    @After
    fun tearDown() = stub.stop()

    /**
     * Inside this class this member is called instead of the file-level waitUntil of the same
     * package. It checks first, so a condition that already holds returns without idling.
     * Otherwise each pass runs the main-looper tasks due now and sleeps 5 ms, and after 10 s check
     * throws "timed out". Unlike the file-level version, idle() does not move the looper's clock
     * forward.
     */
    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    /** Lets work in flight on the app scope finish. */
    private fun settle() = repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(5) }

    /**
     * Looks up the chat's list in the latest snapshot and then the message id; a missing chat and
     * a missing id both give null, so tests use it to wait for arrival and for deletion alike.
     */
    private fun message(chatId: String, id: String) = store.messages[chatId].orEmpty().find { it.id == id }

    /** Opens and closes the chat screen, which fetches the app's chat settings as it opens. */
    private fun openChatScreen(chat: SalesIQChat) {
        // setup() takes the activity through create, start and resume with the chat's chid as the
        // "chid" extra, which starts the settings fetch the next line waits on.
        val screen = Robolectric.buildActivity(ChatActivity::class.java, Intent(app, ChatActivity::class.java).putExtra("chid", chat.chid)).setup()
        waitUntil { store.appData != null }
        // Ends the screen's lifecycle before the test goes on; the fetched settings stay in
        // storage for the later view-model calls that read them.
        screen.pause().stop().destroy()
    }

    /**
     * The ack key both starts the conversation and finds it again afterwards; the other arguments
     * give the department "dept_1", the first question and the "Sales" department name. A caller
     * passes its own vm only when later checks must run on the same one.
     */
    private fun startChat(vm: ChatViewModel = ChatViewModel(), ack: String = "conv_1"): SalesIQChat {
        vm.startNewConversation(ack, "dept_1", 1, "Where is my order?", "Sales", false)
        // The conversation can be found locally only after the start completes; the return below
        // repeats the lookup that just succeeded.
        waitUntil { LiveChatUtil.getChatFromConvID(ack) != null }
        return LiveChatUtil.getChatFromConvID(ack)!!
    }

    /**
     * Always sends as Text type; a file with null text makes it an attachment send. visitorid!!
     * requires a chat that already has a visitor id.
     */
    private fun send(vm: ChatViewModel, chat: SalesIQChat, text: String?, id: String, file: File? = null) =
        vm.sendMessage(chat.convID, chat.chid, chat.visitorid!!, text, Message.Type.Text, id, attachedFile = file)

    private fun sync(
        vm: ChatViewModel,
        chat: SalesIQChat,
        conversationId: String? = chat.convID,
        type: SyncMessagesTranscript.SyncType = SyncMessagesTranscript.SyncType.Top
    ): MessageSyncData? {
        var result: MessageSyncData? = null
        // A separate flag, because the callback may deliver null; waiting for a non-null result
        // would time out instead of returning the null that the null-conversation check expects.
        var called = false
        vm.syncMessagesTranscript(conversationId, chat.visitorid, chat.chid, chat.rchatid, syncType = type) { result = it; called = true }
        waitUntil { called }
        // Lets the state-flow updates that follow the callback land before the caller inspects the
        // view model.
        settle()
        return result
    }

    // C7: transcript sync and paging, refresh/load newest first, read and unread, feedback card expiry

    @Test
    fun transcriptSyncPagesOlderMessagesIntoTheNewestFirstList() {
        val chat = startChat()
        // Pages of two: the four operator messages m0 to m3 fill a newest page and one older page.
        stub.chat.setPageSize(2)
        repeat(4) { stub.chat.addOperatorMessage(chat.convID, "Ann", "Text", "m$it") }
        val vm = ChatViewModel()
        vm.setAndRefreshCurrentConversationData(chat.convID, chat.chid)
        // The refresh loads only the newest page, m3 and m2, ahead of the local first question,
        // giving 3 items.
        waitUntil { vm.messagesStateFlow.value?.size == 3 }
        assertEquals(listOf("m3", "m2", "Where is my order?"), vm.messagesStateFlow.value!!.map { it!!.content })
        // A Top sync fetches the next older page, m1 and m0; the page came back full, 2 of 2, and
        // the flag is still false after it.
        assertFalse(sync(vm, chat)!!.isAllMessagesReceivedFromTop)
        waitUntil { vm.messagesStateFlow.value!!.size == 5 }
        assertEquals(listOf("m3", "m2", "m1", "m0"), vm.messagesStateFlow.value!!.take(4).map { it!!.content })
        // The next Top sync finds nothing older, so the flag turns true both in the returned data
        // and in the view model's sync state.
        assertTrue(sync(vm, chat)!!.isAllMessagesReceivedFromTop)
        assertTrue(vm.messagesSyncDataStateFlow.value.isAllMessagesReceivedFromTop)
        repeat(3) { stub.chat.addOperatorMessage(chat.convID, "Ann", "Text", "n$it") }
        // A Reconnection sync pulls the three newer messages from the bottom end, growing the list
        // from 5 to 8 with n2 first.
        assertTrue(sync(vm, chat, type = SyncMessagesTranscript.SyncType.Reconnection)!!.isAllMessagesReceivedFromBottom)
        waitUntil { vm.messagesStateFlow.value!!.size == 8 }
        assertEquals(listOf("n2", "n1", "n0", "m3"), vm.messagesStateFlow.value!!.take(4).map { it!!.content })
    }

    @Test
    fun operatorMessagesCountAsUnreadUntilRead() {
        val chat = startChat()
        val vm = ChatViewModel()
        val reply = stub.chat.addOperatorMessage(chat.convID, "Ann", "Text", "Hello")
        val incoming = Message("op_1", chat.chid, reply.get("id").asString, chat.convID, fromOperator = true,
            status = Message.Status.Sent, content = "Hello", serverTime = reply.get("server_time").asLong)
        // Adding an operator message raises the unread count and sends a broadcast with the chid
        // but no conversation_id, which the wait looks for.
        vm.addMessageAsync(incoming)
        waitUntil { broadcasts.any { it.getStringExtra("chid") == chat.chid && !it.hasExtra("conversation_id") } }
        assertEquals(1, ZohoLiveChat.Notifications.getUnreadCount())
        var added = false
        vm.addMessageAsync(incoming.copy(content = "Edited")) { added = true } // added locally only: the stored copy stays
        waitUntil { added }
        assertEquals("Hello", MessagesRepository().find(chat.chid, incoming.id)!!.content)
        // Two concurrent reads of the same message still mark it read once: one read request
        // reaches the server, and the count drops from 1 to 0.
        runBlocking { repeat(2) { launch { vm.readMessage(chat.chid, incoming.uniqueID) } } }
        assertEquals(0 to 1, ZohoLiveChat.Notifications.getUnreadCount() to stub.received(".*/read").size)
        // Brings the count from 0 to 2 directly, with no message involved.
        runBlocking { vm.updateUnreadCount(chat.chid, 2) }
        assertEquals(2, ZohoLiveChat.Notifications.getUnreadCount())
    }

    @Test
    fun feedbackCardExpiresAfterTheAppsWindow() {
        val chat = startChat()
        val vm = ChatViewModel()
        vm.setChatId(chat.chid)
        // The screen's fetch puts the app settings, and with them the expiry window of 1, into
        // storage for isFeedbackExpired to read.
        openChatScreen(chat)
        stub.chat.addOperatorMessage(chat.convID, "Ann", "Feedback", "Rate us")
        vm.setAndRefreshCurrentConversationData(chat.convID, chat.chid)
        waitUntil { vm.messagesStateFlow.value!!.any { it?.type == Message.Type.Feedback } }
        // Makes sure the expiry window has passed since the card arrived.
        Thread.sleep(5)
        assertTrue(runBlocking { vm.isFeedbackExpired() })
        vm.deleteFeedbackCardsIfExpired(chat.chid)
        waitUntil { vm.messagesStateFlow.value!!.none { it?.type == Message.Type.Feedback } }
    }

    // C8: send, edit, reply, retry, delete; start, join, leave, drafts, log, trigger, debug info, queries

    @Test
    fun sendEditReplyRetryAndDelete() {
        val chat = startChat()
        val vm = ChatViewModel()
        send(vm, chat, "hello", "c1")
        waitUntil { message(chat.chid, "c1")?.status == Message.Status.Sent }
        // With an edit message set, the next send rewrites c1 instead of adding c2, and the edit
        // state is cleared afterwards.
        vm.getCurrentEditMessage().value = message(chat.chid, "c1")
        send(vm, chat, "hello!", "c2")
        waitUntil { message(chat.chid, "c1")?.content == "hello!" }
        assertNull(message(chat.chid, "c2"))
        assertNull(vm.getCurrentEditMessage().value)
        // The reply target is held by uniqueID, and the next send records c1 as its responded
        // message.
        vm.getReplyMessageUId().value = message(chat.chid, "c1")!!.uniqueID
        send(vm, chat, "see above", "c3")
        waitUntil { message(chat.chid, "c3")?.status == Message.Status.Sent }
        assertEquals("c1", message(chat.chid, "c3")!!.respondedMessage!!.id)

        // Only the next messages request fails with 500. The toast shows the server's failure
        // text, and the retry then succeeds.
        stub.failNext(".*/messages", 500)
        send(vm, chat, "again", "c4")
        waitUntil { message(chat.chid, "c4")?.status == Message.Status.Failure }
        waitUntil { ShadowToast.getTextOfLatestToast() == "failure set by the test" }
        var retried: Boolean? = null
        vm.retrySendingMessage(message(chat.chid, "c4")!!) { retried = it }
        waitUntil { retried == true }
        assertEquals(Message.Status.Sent, message(chat.chid, "c4")!!.status)

        // Deletes on the server and locally, so the server's list no longer holds the text.
        vm.deleteMessageFromRemote(chat.convID!!, message(chat.chid, "c3")!!.uniqueID)
        waitUntil { message(chat.chid, "c3") == null }
        assertTrue(stub.chat.messages(chat.convID).none { it.get("message").asString == "see above" })
        vm.deleteMessage(chat.chid, "c4")
        // Removes by type, so the local question row goes and c1 is left as the only message.
        vm.deleteMessage(chat.chid, Message.Type.Question)
        waitUntil { store.messages[chat.chid]!!.map { it.id } == listOf("c1") }
    }

    @Test
    fun startJoinAndLeaveAsMissedTellTheScreenAndTheHost() {
        var started: CallbackResult<*>? = null
        // Start results go to callbacks registered under the ack key.
        StartChatCallbacks.add("conv_1") { started = it }
        val events = mutableListOf<String>()
        LiveChatUtil.setChatListener { event, _ -> events.add(event) }
        val vm = ChatViewModel()
        val chat = startChat(vm)
        waitUntil { started != null }
        assertEquals("conv_1", ((started as CallbackResult.Success).data as VisitorChat).conversationId)
        assertEquals(chat.chid, broadcasts.last().getStringExtra("chid"))
        assertEquals(SalesIQChat.STATUS_WAITING, chat.status)
        assertEquals("Where is my order?", runBlocking { vm.getQuestion(chat.convID) }!!.content)

        // With null as its first argument, the trigger creates a chat in the triggered state; join
        // then moves it to waiting.
        val triggered = runBlocking { vm.initiateTriggerApi(null, "action_1", true) }.data as SalesIQChat
        assertEquals(SalesIQChat.STATUS_TRIGGERED, triggered.status)
        vm.join(triggered.chid, triggered.convID!!)
        waitUntil { LiveChatUtil.getChat(triggered.chid)?.status == SalesIQChat.STATUS_WAITING }

        // Leaving as missed tells the host's chat listener once with CHAT_MISSED, marks the chat
        // missed and broadcasts its conversation_id.
        vm.leaveAsMissedConversation(chat.chid, "conv_1", "dept_1", "Call me back", null)
        waitUntil { events == listOf("CHAT_MISSED") }
        assertEquals(SalesIQChat.STATUS_MISSED, LiveChatUtil.getChat(chat.chid)!!.status)
        assertEquals("conv_1", broadcasts.last().getStringExtra("conversation_id"))
    }

    @Test
    fun draftsLogDebugInfoAndQueries() {
        val chat = startChat()
        val vm = ChatViewModel()
        // A draft typed under the temporary chat id starts the form context; loading it into the
        // real chat stores it under that chid and ends the context.
        vm.setChatId(LiveChatUtil.TEMP_CHAT_ID)
        vm.saveDraft("typed in the form")
        waitUntil { LiveChatUtil.isFormContextStarted() }
        vm.setChatId(chat.chid)
        vm.loadDraftIntoConversation()
        waitUntil { store.drafts[chat.chid] == "typed in the form" }
        assertFalse(LiveChatUtil.isFormContextStarted())

        // The lines ["a","b"] are uploaded as "<chid>_log.txt" with content "a\nb\n\n", and the
        // server then holds two messages: the question and the log.
        vm.sendLog(chat.convID!!, chat.visitorid, chat.chid, arrayListOf("a", "b"))
        waitUntil { stub.chat.messages(chat.convID).size == 2 }
        val upload = stub.received(".*/files").single().parts().single()
        assertEquals("${chat.chid}_log.txt" to "a\nb\n\n", upload.fileName to upload.text())

        vm.logDebugInfo(DebugInfoData("opened"))
        waitUntil { store.debugInfo.map { it.event } == listOf("opened") }

        // getStatusMessage and isActionEnabled read the app settings, which only the screen's
        // opening fetch puts in storage here.
        openChatScreen(chat)
        assertEquals("Please wait", vm.getStatusMessage(null, GetFlowMessage.Type.Waiting))
        assertTrue(vm.isActionEnabled(MessageAction.Reply))
        assertFalse(vm.isActionEnabled(MessageAction.Delete))
        stub.chat.addOperatorMessage(chat.convID, "Ann", "Text", "Hi")
        vm.setAndRefreshCurrentConversationData(chat.convID, chat.chid)
        var last: Message? = null
        // getLastOperatorMessage answers through a callback, so each pass asks again and settles
        // before checking.
        waitUntil { vm.getLastOperatorMessage { last = it }; settle(); last != null }
        assertEquals("Hi", last!!.content)
        assertEquals("Where is my order?", runBlocking { vm.getFirstMessage(null, chat.convID) }!!.content)
        assertEquals("Hi", runBlocking { vm.getLastMessage(null, chat.chid) }!!.content)
    }

    // C9: ResponseFetcher maps the server's reply

    @Test
    fun responseFetcherMapsDataErrorsMissingBodiesAndExceptions() = runBlocking {
        val chat = startChat()
        // A page size of 0 returns an empty array that still reports more data available.
        stub.chat.setPageSize(0)
        val page = ResponseFetcher().fetchResponse("chat/conversations/${chat.convID}/transcript", "{}")
        assertTrue(page.isSuccess && page.moreDataAvailable == true && (page.data as JsonArray).size() == 0)
        // The error's code and message come from the 503 reply.
        stub.failNext(".*/transcript", 503)
        val error = ResponseFetcher().fetchResponse("chat/conversations/${chat.convID}/transcript", "{}")
        assertEquals(503 to "failure set by the test", error.error!!.code to error.error!!.message)
        // A 204 with an empty body counts as success, with null data and the status code kept.
        stub.route("POST", "/empty", { StubServer.Response(204, "application/json", ByteArray(0)) })
        val empty = ResponseFetcher().fetchResponse("empty", "{}")
        assertTrue(empty.isSuccess && empty.data == null && empty.code == 204)
        // A body that isn't JSON, or JSON that doesn't parse, ends up as an exception rather than
        // an error.
        stub.route("POST", "/plain", { StubServer.Response.json(500, "not json") })
        assertNotNull(ResponseFetcher().fetchResponse("plain", "{}").exception)
        stub.route("POST", "/broken", { StubServer.Response.json("{broken") })
        assertNotNull(ResponseFetcher().fetchResponse("broken", "{}").exception)
        // With the server gone, the request fails outright and gives an exception.
        stub.stop()
        val down = ResponseFetcher().fetchResponse("chat/apps/app_1", "{}")
        assertFalse(down.isSuccess)
        assertNotNull(down.exception)
    }

    // C10: chat.upload

    @Test
    fun chatControllerSendsAttachmentsAndTheErrorDialogShowsOnTheCurrentActivity() {
        val chat = startChat()
        // 20,000 bytes, so the upload's single multipart part can be checked by its size.
        val file = File(app.cacheDir, "photo.jpg").apply { writeBytes(ByteArray(20_000) { it.toByte() }) }
        val attachment = Message.Attachment(content_type = "image/jpeg", file_name = "photo.jpg", mimetype = "image/jpeg", path = file.path)
        runBlocking {
            // invokeTyped suspends until the upload and the send finish, so the checks below need
            // no waiting.
            UploadAttachmentCoroutine.invokeTyped(chat.convID, chat.chid, chat.visitorid, "u1", null, Message.Type.Image, attachment, null, file)
        }
        val sent = message(chat.chid, "u1")!!
        assertEquals(Message.Status.Sent to file.path, sent.status to sent.attachment!!.path)
        assertEquals(20_000, stub.received(".*/files").single().parts().single().content.size)
        // The file id kept on the local attachment matches the one the server stored for the last
        // message.
        assertEquals(sent.attachment!!.file_id, stub.chat.messages(chat.convID).last().getAsJsonObject("attachment").get("file_id").asString)

        // With no activity created yet there is nothing to show the dialog on, and the call
        // returns null.
        assertNull(runBlocking { ErrorDialogCoroutine.invokeTyped() })
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Once an activity exists, the same call shows the error dialog on it with the
        // error_dialog_message text.
        runBlocking { ErrorDialogCoroutine.invokeTyped() }
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals(activity.getString(com.zoho.livechat.android.R.string.error_dialog_message),
            dialog.findViewById<TextView>(android.R.id.message).text.toString())
    }

    // The rules the jobs rest on

    @Test
    fun transcriptSyncRunsOnceAtATimeAndOnlyWhenAllowed() {
        val chat = startChat()
        val vm = ChatViewModel()
        // Without an app id, a sync call sends no transcript request.
        SDKConfig.appId = null
        vm.syncMessagesTranscript(chat.convID, chat.visitorid, chat.chid, chat.rchatid)
        settle()
        assertTrue(stub.received(".*/transcript").isEmpty())
        SDKConfig.appId = "app_1"
        var calls = 0
        // Three sync calls in a row yield one callback and one request; while one sync runs, the
        // others end without calling back.
        repeat(3) { vm.syncMessagesTranscript(chat.convID, chat.visitorid, chat.chid, chat.rchatid) { calls++ } }
        waitUntil { calls > 0 }
        settle()
        assertEquals(1 to 1, calls to stub.received(".*/transcript").size)
        ShadowToast.reset()
        // A null conversation id gives null through the callback and shows no toast.
        assertNull(sync(vm, chat, conversationId = null))
        assertEquals(0, ShadowToast.shownToastCount())
    }

    @Test
    fun aReplyWinsOverAnEditAndFileSendsRegisterTheirJob() {
        val chat = startChat()
        val vm = ChatViewModel()
        send(vm, chat, "first", "c1")
        send(vm, chat, "second", "c2")
        waitUntil { message(chat.chid, "c2")?.status == Message.Status.Sent }
        // Both an edit and a reply are set. The reply wins: c3 is a new message answering c2, and
        // c1 keeps "first".
        vm.getCurrentEditMessage().value = message(chat.chid, "c1")
        vm.getReplyMessageUId().value = message(chat.chid, "c2")!!.uniqueID
        send(vm, chat, "answer", "c3")
        waitUntil { message(chat.chid, "c3")?.status == Message.Status.Sent }
        assertEquals("c2" to "first", message(chat.chid, "c3")!!.respondedMessage!!.id to message(chat.chid, "c1")!!.content)
        // A text send registers no upload job under "<chid>_<id>".
        assertFalse(UploadJobsHolder.uploadJobs.containsKey("${chat.chid}_c3"))

        // A second view model bound to the conversation, whose progress flow shows the transfer.
        val screen = ChatViewModel().apply { setAndRefreshCurrentConversationData(chat.convID, chat.chid) }
        val file = File(app.cacheDir, "big.bin").apply { writeBytes(ByteArray(100_000)) }
        synchronized(stub.chat) { // the server holds the upload while the send is cancelled
            send(vm, chat, null, "c4", file)
            // Progress 100 means the file has gone out while the server still holds its reply, so
            // the job is still live to cancel.
            waitUntil { screen.messageDataTransferProgressStateFlow.value.singleOrNull()?.progress == 100 }
            UploadJobsHolder.uploadJobs["${chat.chid}_c4"]!!.also {
                vm.cancelMessageTransfer(chat.chid, "c4")
                // Cancelling ends the job and marks c4 Failure; its job entry and its progress row
                // are then removed.
                waitUntil { it.isCancelled && message(chat.chid, "c4")?.status == Message.Status.Failure }
            }
        }
        assertFalse(UploadJobsHolder.uploadJobs.containsKey("${chat.chid}_c4"))
        waitUntil { screen.messageDataTransferProgressStateFlow.value.isEmpty() }

        // Merging s1 and s2: both ids map to one job, and the result is s1 with content "a\nb".
        vm.sendAllAsSingleMessage(chat.convID, chat.chid, chat.visitorid!!, listOf(Message("s1", chat.chid, content = "a"), Message("s2", chat.chid, content = "b")))
        assertSame(UploadJobsHolder.uploadJobs["${chat.chid}_s1"], UploadJobsHolder.uploadJobs["${chat.chid}_s2"])
        waitUntil { message(chat.chid, "s1")?.content == "a\nb" && message(chat.chid, "s2") == null }
        var retried: Boolean? = null
        vm.retrySendingMessage(message(chat.chid, "c4")!!) { retried = it }
        // Retry registers the job before it returns, so the entry exists right after the call.
        assertNotNull(UploadJobsHolder.uploadJobs["${chat.chid}_c4"])
        waitUntil { retried == true }
    }

    @Test
    fun toastsSkipIgnoredErrorsAndSayWhatWentWrong() {
        val chat = startChat()
        val vm = ChatViewModel()
        ShadowToast.reset()
        // A whitespace-only text shows no toast, as the count checked below confirms.
        send(vm, chat, " ", "ignored")
        var missed = false
        LiveChatUtil.setChatListener { _, _ -> missed = true }
        vm.leaveAsMissedConversation(chat.chid, "conv_1", "dept_1", "later", null)
        waitUntil { missed }
        var second: CallbackResult<*>? = null
        StartChatCallbacks.add("conv_1") { second = it }
        // Leaving an already missed conversation fails with ConversationIgnoredError through the
        // start callback, and ignored errors show no toast.
        vm.leaveAsMissedConversation(chat.chid, "conv_1", "dept_1", "again", null)
        waitUntil { second != null }
        settle()
        assertEquals(ConversationIgnoredError.code, ((second as CallbackResult.Failure).error).code)
        assertEquals(0, ShadowToast.shownToastCount())
        // With the server stopped, a send fails with the generic something-went-wrong toast, shown
        // once.
        stub.stop()
        send(vm, chat, "offline", "c1")
        waitUntil { ShadowToast.shownToastCount() == 1 }
        assertEquals(app.getString(com.zoho.livechat.android.R.string.chat_error_something_went_wrong), ShadowToast.getTextOfLatestToast())
    }
}
