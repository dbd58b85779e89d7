/*
 * Drives one conversation's screen: onViewCreated resolves the chat from its arguments, builds the
 * reverse-ordered list with its UploadAdapter callbacks, registers a local broadcast receiver and,
 * while the view is started, collects the ChatViewModel flows that redraw messages, sync state,
 * progress and the reply target. currentChat, chatId and acknowledgementKey are the shared
 * identity that sends, reads and syncs use, and they are replaced as acknowledgements and reloads
 * arrive. Input works in three modes, plain send, edit or reply, and resetInputState returns it to
 * plain. Attachments come from the file picker, the camera launcher or the voice recorder, and all
 * end in sendAttachment on the IO dispatcher. chatViewHolder and chatAdapter exist only after
 * onViewCreated, and onDestroyView stops the timers, job, receiver and recorder started with the
 * view.
 */
package chat.ui

import android.Manifest
import android.animation.ValueAnimator
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Canvas
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.text.Spannable
import android.text.SpannableString
import android.text.format.DateUtils
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import chat.upload.ApplicationStoreProvider
import chat.upload.ChatController
import chat.upload.UploadAdapter
import com.zoho.livechat.android.R
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.MessageProgress
import com.zoho.livechat.android.modules.messages.ui.viewmodels.ChatViewModel
import com.zoho.livechat.android.provider.ChatTimerStore
import com.zoho.livechat.android.ui.activities.ChatActivity
import com.zoho.livechat.android.utils.FileUtil
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MediaUriHolder
import com.zoho.livechat.android.utils.PermissionUtil
import com.zoho.livechat.android.utils.UploadJobsHolder
import dialogs.DialogUtils
import holders.ChatViewHolder
import java.io.File
import java.io.InputStream
import java.net.HttpURLConnection
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import launcher.LaunchResult
import ll.BaseFragment
import messageactions.MessageAction
import network.NetworkState
import operations.MessageOperation
import tasks.AppDataSyncThread
import timing.TimeUtil

/**
 * The chat screen of one conversation, opened with the argument "chid" (chat id) or "conversation_id". It
 * lists the chat's messages newest first, sends, edits and replies from the input, offers the message actions,
 * and hands each "receivelivechat" broadcast to ChatBroadcastHandler.
 */
class ChatFragment : BaseFragment() {

    /** The screen's transient state. */
    class ChatViewState {
        /** The connection to the chat server is being made (again). */
        var isConnecting = false

        /** The client id of the message just sent, scrolled to once it is listed. */
        var sentMessageId: String? = null
    }

    /**
     * Null when neither id finds a chat, and then sends, reads and syncs return early. updateChat
     * replaces it without telling the adapter, so callers follow it with chatAdapter.setChat.
     */
    var currentChat: SalesIQChat? = null
    /**
     * chat, activeChatId, viewModel, messageAdapter and uploadAdapter are read-only aliases of the
     * fields they return.
     */
    val chat: SalesIQChat?
        get() = currentChat
    /**
     * Starts as the "chid" argument and is overwritten with the resolved chat's chid; onResume
     * publishes it as the current chat id, and onPause clears that.
     */
    var chatId: String? = null
    val activeChatId: String?
        get() = chatId
    /**
     * Starts as the "conversation_id" argument and is replaced by the chat's convID when the chat
     * has one. It finds a chat not yet known by id and is passed with the chid to refresh the
     * conversation data.
     */
    var acknowledgementKey: String? = null
    /**
     * Created on first use and scoped to this fragment by ViewModelProvider(this), so its flows
     * outlive view recreation but not the fragment.
     */
    val chatViewModel: ChatViewModel by lazy { ViewModelProvider(this)[ChatViewModel::class.java] }
    val viewModel: ChatViewModel
        get() = chatViewModel
    /**
     * Set in onViewCreated, like chatAdapter; any method reaching either one earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var chatViewHolder: ChatViewHolder
    /**
     * The single adapter behind messageAdapter and uploadAdapter; it receives the chat through
     * setChat whenever currentChat changes.
     */
    lateinit var chatAdapter: UploadAdapter
    val messageAdapter: UploadAdapter
        get() = chatAdapter
    val uploadAdapter: UploadAdapter
        get() = chatAdapter
    /**
     * One timer per layout. Starting a new one cancels the old one first, onFinish clears
     * whichever field still holds the finished timer, and onDestroyView cancels all three.
     */
    var waitingTimer: CountDownTimer? = null
    var endChatTimer: CountDownTimer? = null
    var queueTimer: CountDownTimer? = null
    /**
     * The delayed re-enable launched by awaitChatReady; the next call cancels it, and so does
     * onDestroyView.
     */
    var pendingJob: Job? = null
    /**
     * Null when the host is not ChatActivity, and then showConnectionState shows no subtitle.
     */
    val toolbar: Toolbar?
        get() = (activity as? ChatActivity)?.toolbar
    /**
     * Null without a support action bar, which leaves updateTitle doing nothing.
     */
    val actionBar: ActionBar?
        get() = (activity as? AppCompatActivity)?.supportActionBar
    var latestMessage: Message? = null
    /**
     * The message read back from saved state whose options dialog was open; showMessageOptions
     * clears it each time it runs.
     */
    var pendingMessage: Message? = null

    /** The voice note being recorded, into [voiceNote]: the voice button's first tap starts it, the second sends it. */
    var voiceRecorder: MediaRecorder? = null
    /**
     * Set together with voiceRecorder; stopping reads it with !!, so it must not be null while a
     * recorder exists.
     */
    private var voiceNote: File? = null

    /**
     * Serializes optionsMessage into the saved state and parses it back as pendingMessage.
     */
    private val gson by lazy(GsonProvider)
    /**
     * Ids already reported read by this instance, so each newest operator message triggers
     * readMessage once; the collection starts empty after recreation.
     */
    private val readMessageIds by lazy(ListFactory())
    private val viewState by lazy(ViewStateFactory)
    /**
     * The message whose options dialog is showing; the dismiss listener clears it, so
     * onSaveInstanceState saves only the message of an open dialog.
     */
    private var optionsMessage: Message? = null
    /**
     * Makes resumeUnfinishedUploads run on the first non-empty list only; without it, every redraw
     * would make those uploads again.
     */
    private var unfinishedUploadsResumed = false

    /**
     * Registered for "receivelivechat" in onViewCreated and unregistered in onDestroyView, so
     * broadcasts reach only a fragment that has a view.
     */
    private val chatReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Each broadcast gets its own coroutine on the fragment's main-thread scope, so
            // handlers of broadcasts arriving close together can interleave at their suspension
            // points.
            lifecycleScope.launch { ChatBroadcastHandler(intent, this@ChatFragment).invokeCoroutine() }
        }
    }

    /** The camera's answer to the photo request openCamera makes. */
    private val cameraLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        lifecycleScope.launch { SaveMediaContinuation(result, this@ChatFragment)(this) }
    }

    /**
     * Runs on every creation, recreation included, so the settings fetch starts again each time;
     * the collector in onViewCreated picks up whatever it stores.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The app's chat settings (message actions, file sharing, waiting time...) are fetched as the chat opens.
        AppDataSyncThread(LiveChatUtil.getAppID())
            .start()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.chat_fragment, container, false)

    /**
     * Order matters: the holder must exist before any view work, the chat must be resolved before
     * the adapter and view model receive it, and the connection flag is set before resetChatView
     * reads it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        chatViewHolder = ChatViewHolder(view)
        chatId = arguments?.getString("chid")
        acknowledgementKey = arguments?.getString("conversation_id")
        // Looks the chat up by chat id first, then by conversation id; both may miss, which leaves
        // currentChat null.
        currentChat = LiveChatUtil.getChat(chatId) ?: LiveChatUtil.getChatFromConvID(acknowledgementKey)
        currentChat?.let {
            chatId = it.chid
            // The chat's convID wins when it has one; otherwise the key from the arguments is
            // kept.
            acknowledgementKey = it.convID ?: acknowledgementKey
        }
        // A dialog that was open when state was saved comes back as pendingMessage; with no saved
        // string it stays null.
        pendingMessage = savedInstanceState?.getString(OPTIONS_MESSAGE)?.let { gson.fromJson(it, Message::class.java) }

        // The adapter's callbacks, in order: text formatting, the animated options dialog, a
        // quoted message, an image, and a feedback prompt run in its own coroutine.
        chatAdapter = UploadAdapter(
            ::formatMessageText,
            { showMessageOptions(it, true) },
            ::showRespondedMessage,
            ::openImageViewer,
            { lifecycleScope.launch(block = FeedbackPromptTask(it, this)) }
        )
        chatAdapter.setChat(currentChat)
        val recyclerView = chatViewHolder.recyclerView
        // reverseLayout puts position 0 at the bottom. With newest-first data the newest message
        // sits at the bottom, scrollToLatest goes to 0, and the highest position is the oldest
        // message, at the top.
        recyclerView.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, true)
        recyclerView.adapter = chatAdapter
        // SwipeCallback decides for each row whether a swipe replies, deletes or does nothing.
        ItemTouchHelper(SwipeCallback()).attachToRecyclerView(recyclerView)
        recyclerView.addOnScrollListener(OlderMessagesListener())

        chatViewHolder.sendButton.setOnClickListener { sendTextMessage() }
        chatViewHolder.attachButton.setOnClickListener { showAttachOptions(it) }
        chatViewHolder.voiceButton.setOnClickListener { recordVoiceNote() }
        chatViewHolder.editReplyClose.setOnClickListener { closeEditOrReply() }

        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(chatReceiver, IntentFilter("receivelivechat"))
        viewLifecycleOwner.lifecycleScope.launch {
            // The block restarts each time the view reaches STARTED and is cancelled when it drops
            // below, so no collector updates views while stopped. Each launch keeps one slow
            // collector from holding up the others.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    // The buttons follow the stored settings, also when the fetch started in onCreate stores them later.
                    ApplicationStoreProvider().data.map { it.appData }.distinctUntilChanged().collect {
                        // Both checks are read again for each distinct appData value;
                        // distinctUntilChanged skips repeats of the same data.
                        chatViewHolder.attachButton.visibility = if (FileSharingCheck()()) View.VISIBLE else View.GONE
                        chatViewHolder.voiceButton.visibility = if (VoiceMessageCheck()()) View.VISIBLE else View.GONE
                    }
                }
                launch {
                    // A fresh continuation is made for each started period, so any state it holds
                    // resets after the screen returns from the background.
                    val messagesLoadContinuation = MessagesLoadContinuation(this@ChatFragment)
                    chatViewModel.messagesStateFlow.collect { messagesLoadContinuation(it) }
                }
                launch {
                    val messageSyncContinuation = MessageSyncContinuation(this@ChatFragment)
                    chatViewModel.messagesSyncDataStateFlow.collect { messageSyncContinuation(it) }
                }
                launch {
                    val messageProgressUpdater = MessageProgressUpdater(this@ChatFragment)
                    // Progress entries without a value show as 0.
                    chatViewModel.messageDataTransferProgressStateFlow
                        .map { messages -> messages.map { MessageProgress(it.id, it.progress ?: 0) } }
                        .collect { messageProgressUpdater.invoke(it) }
                }
                launch {
                    val viewResetContinuation = ViewResetContinuation(this@ChatFragment)
                    // Every change of the reply target, including the one openEditOrReply sets,
                    // reaches ViewResetContinuation.
                    chatViewModel.getReplyMessageUId().collect { viewResetContinuation.invoke(it) }
                }
            }
        }

        // Conversation data is refreshed only for a known chat; an unknown one waits for
        // handleAcknowledgement.
        currentChat?.let { chatViewModel.setAndRefreshCurrentConversationData(acknowledgementKey, it.chid) }
        // Being offline at creation counts as connecting; showConnectionState turns this flag into
        // the toolbar subtitle.
        updateConnectionState(!NetworkState.isConnected())
        chatViewHolder.networkStatusLayout.visibility = if (NetworkState.isConnected()) View.GONE else View.VISIBLE
        resetChatView()
        // Only a waiting chat with a recorded start and a positive waiting time resumes its
        // countdown, and a countdown that has already run out shows nothing.
        currentChat?.let { chat ->
            if (chat.status == SalesIQChat.STATUS_WAITING && chat.waitingTimerStartTime > 0 && LiveChatUtil.getChatWaitingTime() > 0) {
                startWaitingTimer(chat.waitingTimerStartTime, LiveChatUtil.getChatWaitingTime())
            }
            // A stored end-chat timer outlives the view, so a recreated screen continues it from
            // the stored start.
            ChatTimerStore.getEndChatTimer(chat.chid)?.let { (startTime, duration) -> startEndChatTimer(startTime, duration) }
        }
    }

    override fun onResume() {
        super.onResume()
        // Set on resume and cleared on pause, so the id is current only while this screen is
        // resumed.
        LiveChatUtil.setCurrentChatID(chatId)
        if (currentChat != null) {
            // Counted off the main thread, with a fresh IntRef each time.
            lifecycleScope.launch(Dispatchers.IO, block = UnreadCountUpdater(Ref.IntRef(), this))
        }
    }

    override fun onPause() {
        super.onPause()
        LiveChatUtil.setCurrentChatID(null)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Nothing is saved when no options dialog is open, so pendingMessage comes back null.
        optionsMessage?.let { outState.putString(OPTIONS_MESSAGE, gson.toJson(it)) }
    }

    /**
     * The fragment can outlive its view, so everything tied to the view stops here; otherwise the
     * timers and the job would keep writing to views no longer shown.
     */
    override fun onDestroyView() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(chatReceiver)
        waitingTimer?.cancel()
        endChatTimer?.cancel()
        queueTimer?.cancel()
        pendingJob?.cancel()
        // The recorder is released without stop, so a recording in progress is dropped, not sent.
        voiceRecorder?.release()
        voiceRecorder = null
        super.onDestroyView()
    }

    /** An open edit or reply is closed by the back press. */
    override fun onBackPressed(): Boolean {
        // Returning false lets the host handle the press; returning true means the press closed
        // the layout.
        if (chatViewHolder.editReplyLayout.visibility != View.VISIBLE) return false
        closeEditOrReply()
        return true
    }

    // The chat

    fun updateChat(chat: SalesIQChat?) {
        // Changes only the field; the callers refresh the adapter, title and state.
        currentChat = chat
    }

    fun syncChatId(chid: String?) {
        chatId = chid
    }

    /** The operator attending the chat, else its department, is the title. */
    fun updateTitle() {
        // The first non-null value wins: attender name, then department name, then the default
        // string.
        actionBar?.title = currentChat?.attenderName ?: currentChat?.departmentName ?: getString(R.string.chat_title)
    }

    /** Shows the input unless the chat is closed, and the queue position while the chat waits in a queue. */
    fun refreshChatState() {
        val chat = currentChat
        val holder = chatViewHolder
        // Only a closed chat hides the input; a null chat keeps it visible.
        holder.inputLayout.visibility = if (chat?.status == SalesIQChat.STATUS_CLOSED) View.GONE else View.VISIBLE
        val waiting = chat?.status == SalesIQChat.STATUS_WAITING
        // waiting is true only when chat is non-null, which the !! relies on.
        if (waiting && chat!!.canShowQueue()) {
            // A running queue timer writes the position and time into this view on each tick, so
            // the plain position text is written only when no queue timer runs.
            if (queueTimer == null) holder.queueLayout.text = getString(R.string.chat_queue_position, chat.queuePosition)
            holder.queueLayout.visibility = View.VISIBLE
        } else {
            holder.queueLayout.visibility = View.GONE
        }
        // Only a chat that is not waiting hides this layout; while waiting, its visibility is left
        // to the timer.
        if (!waiting) holder.waitingLayout.visibility = View.GONE
    }

    fun refreshUi() = refreshChatState()

    /** The chat has ended: no more input. */
    fun finishChat() {
        // Clears any open edit or reply before the input disappears, so no half-done edit remains.
        resetInputState()
        chatViewHolder.inputLayout.visibility = View.GONE
        chatViewHolder.queueLayout.visibility = View.GONE
        chatViewHolder.waitingLayout.visibility = View.GONE
        showStatusBanner(getString(R.string.chat_ended), R.string.chat_ended)
    }

    fun resetChatView() {
        updateTitle()
        refreshChatState()
        showConnectionState()
    }

    /** Reloads the chat and redraws the screen. */
    fun refreshChatView() {
        lifecycleScope.launch {
            // Loads on the IO dispatcher. A null result keeps the current chat, and the redraw
            // below runs either way.
            withContext(Dispatchers.IO, LoadChatCoroutine(this@ChatFragment))?.let { updateChat(it) }
            chatAdapter.setChat(currentChat)
            refreshMessages(false)
            resetChatView()
        }
    }

    fun onAppStatusChanged() = refreshChatState()

    /** Counts down the time an operator has to answer ([waitingTime] seconds from [startTime]). */
    fun startWaitingTimer(startTime: Long, waitingTime: Int) {
        // Chosen once at start: a timer started while queued stays a queue timer even if the chat
        // later leaves the queue.
        val queued = currentChat?.canShowQueue() == true
        val layout = if (queued) chatViewHolder.queueLayout else chatViewHolder.waitingLayout
        // The position is captured now and refreshChatState does not rewrite the text while the
        // timer runs, so a position of 3 at start shows 3 on every tick.
        val position = currentChat?.queuePosition ?: 0
        // When the time is already over, countDown returns null and the method returns before
        // touching the existing timer.
        val timer = countDown(startTime, waitingTime, layout) { remaining ->
            if (queued) getString(R.string.chat_queue_timer, position, remaining) else getString(R.string.chat_waiting_timer, remaining)
        } ?: return
        // Only the field for the chosen layout is swapped; a timer in the other field keeps
        // running.
        if (queued) {
            queueTimer?.cancel()
            queueTimer = timer
        } else {
            waitingTimer?.cancel()
            waitingTimer = timer
        }
    }

    /** Counts down to the end the server set for the chat ([duration] seconds from [startTime]). */
    fun startEndChatTimer(startTime: Long, duration: Int) {
        // Stored per chid so onViewCreated can resume it after the view is recreated; it is stored
        // even when the time has already run out.
        currentChat?.let { ChatTimerStore.setEndChatTimer(it.chid, startTime, duration) }
        endChatTimer?.cancel()
        // Becomes null when the time is already over, after the previous timer has been cancelled.
        endChatTimer = countDown(startTime, duration, chatViewHolder.endChatTimerLayout) {
            getString(R.string.chat_end_timer, it)
        }
    }

    private fun countDown(startTime: Long, seconds: Int, layout: TextView, text: (String) -> String): CountDownTimer? {
        // Milliseconds left, so startTime must use the same clock as TimeUtil.getCurrentTime. For
        // example, 120 seconds started 30_000 ms ago leaves 90_000.
        val remaining = seconds * 1000L - (TimeUtil.getCurrentTime() - startTime)
        // Nothing is shown for a time already used up or for a zero length.
        if (remaining <= 0) return null
        layout.visibility = View.VISIBLE
        return object : CountDownTimer(remaining, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Rounds up to whole seconds: 89_400 ms left shows 90, as 01:30, and 400 ms shows
                // 00:01, so 00:00 is never shown.
                layout.text = text(DateUtils.formatElapsedTime((millisUntilFinished + 999) / 1000))
            }

            /**
             * Hides the layout and clears only the field that still holds this timer, so a
             * successor that replaced it stays in place.
             */
            override fun onFinish() {
                layout.visibility = View.GONE
                if (waitingTimer === this) waitingTimer = null
                if (queueTimer === this) queueTimer = null
                if (endChatTimer === this) endChatTimer = null
            }
        }.start()
    }

    fun showConnectedBanner(show: Boolean, attenderName: String?) {
        if (show) {
            // The banner view is shared, so hiding here also removes a status or failure banner.
            showBanner(getString(R.string.chat_connected_to, attenderName), R.string.chat_connected_to)
        } else {
            chatViewHolder.bannerView.visibility = View.GONE
        }
    }

    /** Blocks the input while a triggered chat waits to be ready, for [CHAT_READY_TIMEOUT] at most. */
    fun awaitChatReady() {
        // The input stays disabled and at half opacity until the delayed job restores both.
        chatViewHolder.messageInput.isEnabled = false
        chatViewHolder.inputLayout.alpha = 0.5f
        // A second call restarts the full wait instead of stacking jobs.
        pendingJob?.cancel()
        pendingJob = lifecycleScope.launch {
            delay(CHAT_READY_TIMEOUT)
            chatViewHolder.messageInput.isEnabled = true
            chatViewHolder.inputLayout.alpha = 1f
        }
    }

    /** The chat started under the acknowledgement key becomes the screen's chat. */
    suspend fun handleAcknowledgement(key: String?) {
        // Kept even when no chat is found for the key.
        acknowledgementKey = key
        // The lookup runs on the IO dispatcher, and the view work below resumes on the caller's
        // dispatcher.
        val chat = withContext(Dispatchers.IO) { LiveChatUtil.getChatFromConvID(key) }
        if (chat != null) {
            // The field, id, adapter and view model are updated together, so later sends and reads
            // use the new chat.
            updateChat(chat)
            syncChatId(chat.chid)
            chatAdapter.setChat(chat)
            chatViewModel.setAndRefreshCurrentConversationData(key, chat.chid)
        }
        // State and title are redrawn whether or not a chat was found.
        refreshChatState()
        updateTitle()
    }

    /** Nothing in the app keeps a screenshot waiting to be shared, so there is nothing to send. */
    fun checkAndShareScreenshot() {
        LiveChatUtil.log("No screenshot is waiting to be shared in chat $chatId")
    }

    fun updateConnectionState(connecting: Boolean) {
        // Only stores the flag; nothing changes on screen until showConnectionState runs.
        viewState.isConnecting = connecting
    }

    fun showConnectionState() {
        toolbar?.subtitle = if (viewState.isConnecting) getString(R.string.chat_connecting) else null
    }

    // The messages

    /** Lists the messages newest first, marks the newest operator message read and the chat's unread count 0. */
    fun updateMessages(messages: List<Message?>) {
        // Null entries are kept, and ServerTimeComparator decides where they go.
        val sorted = messages.sortedWith(ServerTimeComparator())
        chatAdapter.setMessages(sorted)
        // The flag is set before resuming, so this runs once per instance.
        if (!unfinishedUploadsResumed && sorted.isNotEmpty()) {
            unfinishedUploadsResumed = true
            resumeUnfinishedUploads(sorted)
        }
        // Scrolls to the bottom once, when the message just sent becomes the newest row; an edit
        // leaves sentMessageId null and never scrolls.
        if (viewState.sentMessageId != null && sorted.firstOrNull()?.id == viewState.sentMessageId) {
            viewState.sentMessageId = null
            lifecycleScope.launch(block = ScrollToPositionTask(chatViewHolder.recyclerView, 0, true, null, null))
        }
        // Without a chat there is nothing to mark read.
        val chat = currentChat ?: return
        // Only the newest operator message with a server id is considered. For example, with
        // operator messages 7 and 5 and 7 newest, only 7 is reported, and only once.
        sorted.firstOrNull { it != null && it.fromOperator && it.uniqueID.isNotEmpty() }
            ?.takeIf { it.id !in readMessageIds }
            ?.let { newest ->
                readMessageIds.add(newest.id)
                lifecycleScope.launch { chatViewModel.readMessage(chat.chid, newest.uniqueID) }
            }
        // Runs on every list update, whether or not anything was marked read.
        lifecycleScope.launch(Dispatchers.IO, block = UnreadCountUpdater(Ref.IntRef(), this))
    }

    /** Uploads an earlier run of the app left unfinished (stored as uploading, with no send job) are made again. */
    private fun resumeUnfinishedUploads(messages: List<Message?>) {
        // A message counts as unfinished when it is stored as Uploading and UploadJobsHolder has
        // no active job under chatId + "_" + id; chat "c1" with message "42" gives the key
        // "c1_42".
        messages.filterNotNull()
            .filter { it.status == Message.Status.Uploading && UploadJobsHolder.uploadJobs[it.chatId + "_" + it.id]?.isActive != true }
            .forEach { MessageSendTask(it, this)() }
    }

    fun refreshMessages(scrollToLatest: Boolean) {
        // A null flow value redraws nothing, but the scroll below still happens when asked for.
        chatViewModel.messagesStateFlow.value?.let { updateMessages(it) }
        if (scrollToLatest) scrollToLatest()
    }

    fun refreshEmptyState() {
        // Reads the adapter's count at call time, so it belongs after setMessages.
        chatViewHolder.emptyView.visibility = if (chatAdapter.itemCount == 0) View.VISIBLE else View.GONE
    }

    fun scrollToLatest() {
        // Position 0 is the newest message, at the bottom, because of the reverse layout.
        chatViewHolder.recyclerView.scrollToPosition(0)
    }

    /** Links in a message's text open in the browser. */
    private fun formatMessageText(text: String): CharSequence {
        val spannable = SpannableString(text)
        // Patterns.WEB_URL also matches bare domains without a scheme.
        val matcher = Patterns.WEB_URL.matcher(text)
        while (matcher.find()) {
            val url = matcher.group().let { if (it.contains("://")) it else "https://$it" }
            // The span covers exactly the matched characters, and EXCLUSIVE_EXCLUSIVE keeps it
            // from growing over text inserted at its edges.
            spannable.setSpan(ChatLinkSpan(url, this), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return spannable
    }

    /** Scrolls to the message a reply quotes and flashes it. */
    private fun showRespondedMessage(respondedMessage: Message) {
        lifecycleScope.launch {
            // Looks the quoted message up by id on the IO dispatcher; an unknown message does
            // nothing.
            val message = withContext(Dispatchers.IO, MessageLookupTask(respondedMessage.id)) ?: return@launch
            val position = chatViewModel.getMessagePositionById(message.id)
            // -1 means the message is not in the listed data, so nothing scrolls.
            if (position == -1) return@launch
            val recyclerView = chatViewHolder.recyclerView
            // After the scroll, the row fades from 0.3 to full opacity over 600 ms. If the row is
            // not laid out yet, findViewHolderForAdapterPosition returns null and there is no
            // flash.
            launch(block = ScrollToPositionTask(recyclerView, position, true, {
                recyclerView.findViewHolderForAdapterPosition(position)?.itemView?.run {
                    alpha = 0.3f
                    animate().alpha(1f).setDuration(600).start()
                }
            }, null))
        }
    }

    /** An image not on the device (an operator's) is downloaded first; a failed download is told and opens nothing. */
    private fun openImageViewer(message: Message) {
        // A local file opens at once; a missing path or file goes to the download.
        if (message.attachment?.path?.let { File(it).exists() } == true) return showImageViewer(message)
        lifecycleScope.launch {
            val result = ChatController.downloadAttachment.invoke(message.chatId, message.id)
            // An error without a code is reported as 0.
            if (result.isSuccess) showImageViewer(message) else ErrorMessageTask(result.error?.code ?: 0, this@ChatFragment)(this)
        }
    }

    private fun showImageViewer(message: Message) {
        val fragment = ImageViewerFragment()
        fragment.arguments = Bundle().apply {
            // The viewer receives ids and display data only. display_name is null for the
            // visitor's own messages, and time is 0 without a server time.
            putString("chat_id", message.chatId)
            putString("message_id", message.id)
            putString("display_name", if (message.fromOperator) message.senderName ?: currentChat?.attenderName else null)
            putString("file_name", message.attachment?.file_name)
            putLong("time", message.serverTime ?: 0L)
        }
        // Added over the chat rather than replacing it, and put on the back stack so back closes
        // the viewer.
        parentFragmentManager.beginTransaction()
            .add(R.id.chat_fragment_container, fragment)
            .addToBackStack(null)
            .commit()
    }

    // Sending, editing and replying

    private fun sendTextMessage() {
        // With no chat, no visitor id or blank input, nothing is sent and the input stays as
        // typed.
        val chat = currentChat ?: return
        val visitorId = chat.visitorid ?: return
        val text = chatViewHolder.messageInput.text.toString().trim()
        if (text.isEmpty()) return
        // The current time serves as the client-side id, which lets updateMessages recognise the
        // message once the list shows it.
        val clientMessageId = TimeUtil.getCurrentTime().toString()
        // Set only when no edit is open, so edits do not scroll the list.
        if (chatViewModel.getCurrentEditMessage().value == null) viewState.sentMessageId = clientMessageId
        chatViewModel.sendMessage(chat.convID, chat.chid, visitorId, text, Message.Type.Text, clientMessageId)
        resetInputState()
    }

    /** Opens the edit or reply layout over the input for the operation's message. */
    fun openEditOrReply(data: MessageOperation.MessageOperationData) {
        // An operation without a message opens nothing.
        val message = data.message ?: return
        val holder = chatViewHolder
        if (data.action == MessageAction.Edit) {
            // The view model keeps the edited message; the input receives its text with the cursor
            // at the end.
            chatViewModel.getCurrentEditMessage().value = message
            holder.messageInput.setText(message.content)
            holder.messageInput.setSelection(holder.messageInput.length())
            holder.editReplyTitle.setText(R.string.chat_editing)
        } else {
            // A reply chosen from the message options has not been stored yet (a swipe stores it first).
            chatViewModel.getReplyMessageUId().value = message.uniqueID
            holder.editReplyTitle.setText(R.string.chat_replying)
        }
        val layout = holder.editReplyLayout
        layout.visibility = View.VISIBLE
        // Measured at the root's exact width with an unbounded height, so measuredHeight is the
        // layout's full height even though it has only just been made visible.
        layout.measure(
            View.MeasureSpec.makeMeasureSpec(holder.rootView.width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        // The height grows from 0 to that full height in 200 ms, setting layoutParams.height and
        // requesting layout on each frame.
        ValueAnimator.ofInt(0, layout.measuredHeight).apply {
            duration = 200
            addUpdateListener {
                layout.layoutParams.height = it.animatedValue as Int
                layout.requestLayout()
            }
            // The listener receives the message's adapter position, the fragment, the message and
            // the holder.
            addListener(ChatLayoutAnimatorListener(layout, chatAdapter.getPositionForMessage(message.id), this@ChatFragment, message, holder))
            start()
        }
        holder.messageInput.requestFocus()
    }

    /** Clears the input and closes the edit or reply layout. */
    fun resetInputState() {
        // Null text clears the input before the layout hides, so the edit text is gone first.
        chatViewHolder.messageInput.text = null
        hideEditReplyLayout()
    }

    private fun hideEditReplyLayout() {
        chatViewHolder.editReplyLayout.visibility = View.GONE
        // The holder's messageId is cleared only after refresh() completes in the coroutine, so it
        // still names the message while that runs.
        lifecycleScope.launch {
            refresh()
            chatViewHolder.messageId = null
        }
    }

    /** Gives up the edit (and its text) or the reply (keeping what was typed). */
    private fun closeEditOrReply() {
        // An edit drops its text and a reply keeps what was typed; the view model's action state
        // is reset in both cases.
        if (chatViewModel.getCurrentEditMessage().value != null) resetInputState() else hideEditReplyLayout()
        chatViewModel.resetMessageActionState()
    }

    fun resetViewAlpha(alpha: Float) {
        // The swipe drives this value while a row is dragged right.
        chatViewHolder.replyIndicator.alpha = alpha
    }

    // Message actions

    /** The actions the app allows for the message, in a dialog; [animate] false shows it at once (restored). */
    fun showMessageOptions(message: Message, animate: Boolean) {
        // Every dialog shown here clears the restored message, so a restored one is shown through
        // here at most once.
        pendingMessage = null
        // Actions keep enum order and must be both enabled by the view model and applicable to
        // this message; when none are left, no dialog opens and optionsMessage is unchanged.
        val actions = MessageAction.values().filter { chatViewModel.isActionEnabled(it) && isApplicable(it, message) }
        if (actions.isEmpty()) return
        optionsMessage = message
        // lateinit lets the cancel button's lambda reach the dialog it belongs to before create
        // returns.
        lateinit var dialog: AlertDialog
        // The tapped index maps straight into actions, so the labels and the actions must stay in
        // the same order.
        dialog = AlertDialog.Builder(requireContext())
            .setItems(actions.map { getString(actionLabel(it)) }.toTypedArray()) { _, which ->
                MessageOperationHandler(this).handleOperation(MessageOperation.MessageOperationData(actions[which], message))
            }
            .setNegativeButton(R.string.cancel_action) { _, _ -> DismissKeyboardAction(chatViewHolder.messageInput, dialog)() }
            .setOnDismissListener { optionsMessage = null }
            .create()
        // A restored dialog appears without its window animation.
        if (!animate) dialog.window?.setWindowAnimations(0)
        dialog.show()
    }

    private fun isApplicable(action: MessageAction, message: Message): Boolean = when (action) {
        // Edit applies to the visitor's own text messages with a server id, Reply to any message
        // with one, Retry to failed messages only, and Copy and Delete always.
        MessageAction.Edit -> !message.fromOperator && message.type == Message.Type.Text && message.uniqueID.isNotEmpty()
        MessageAction.Reply -> message.uniqueID.isNotEmpty()
        MessageAction.Retry -> message.status == Message.Status.Failure
        else -> true
    }

    @StringRes
    private fun actionLabel(action: MessageAction): Int = when (action) {
        MessageAction.Copy -> R.string.message_action_copy
        MessageAction.Edit -> R.string.message_action_edit
        MessageAction.Reply -> R.string.message_action_reply
        MessageAction.Delete -> R.string.message_action_delete
        MessageAction.Retry -> R.string.message_action_retry
    }

    fun retryMessage(message: Message) {
        viewModel.retrySendingMessage(message)
    }

    /** Deletes the message listed at the position (here only). */
    fun deleteMessage(position: Int) {
        // An empty position does nothing; the view model deletes by chat id and message id.
        chatAdapter.getMessage(position)?.let { viewModel.deleteMessage(it.chatId, it.id) }
    }

    /** A row swiped right starts a reply to it; a failed message swiped left is deleted once the swipe is over. */
    private inner class SwipeCallback : ItemTouchHelper.SimpleCallback(0, 0) {
        /**
         * Checked per row: a failed message can only be swiped left, a message with a server id
         * only right, and any other not at all. Failure is tested first, so a failed message with
         * an id cannot be replied to by swipe.
         */
        override fun getSwipeDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            val message = chatAdapter.getMessage(viewHolder.bindingAdapterPosition) ?: return 0
            return when {
                message.status == Message.Status.Failure -> ItemTouchHelper.LEFT
                message.uniqueID.isNotEmpty() -> ItemTouchHelper.RIGHT
                else -> 0
            }
        }

        /**
         * Rows cannot be dragged to a new place.
         */
        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) = false

        override fun onChildDraw(
            c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
            dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean
        ) {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
            // The reply indicator reaches full opacity at a third of the width; for example, at
            // 900 px wide, a dX of 150 gives 0.5.
            if (dX > 0) resetViewAlpha(minOf(1f, 3 * dX / recyclerView.width))
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            val position = viewHolder.bindingAdapterPosition
            if (direction == ItemTouchHelper.RIGHT) {
                ReplyMessageHandler(this@ChatFragment).handleReply(chatAdapter.getMessage(position))
                // Rebinding the row brings it back into place, since a swiped row is otherwise
                // left off-screen.
                chatAdapter.notifyItemChanged(position)
            } else {
                // Deletion waits until the list's current pass is done, and DeferredAction
                // receives the position as it was at the swipe.
                chatViewHolder.recyclerView.post { DeferredAction(position, this@ChatFragment)() }
            }
        }
    }

    /** Scrolling up to the oldest message listed syncs the older part of the transcript, while there is one. */
    private inner class OlderMessagesListener : RecyclerView.OnScrollListener() {
        /**
         * Without a chat, no sync is requested.
         */
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            val chat = currentChat ?: return
            val manager = recyclerView.layoutManager as LinearLayoutManager
            // dy < 0 scrolls toward the top, where the older messages are in the reverse layout.
            // The check passes while the oldest row is visible and more remain, so every such
            // scroll event can request a sync again.
            if (dy < 0 && manager.findLastVisibleItemPosition() == chatAdapter.itemCount - 1 &&
                !chatViewModel.messagesSyncDataStateFlow.value.isAllMessagesReceivedFromTop
            ) {
                chatViewModel.syncMessagesTranscript(chat.convID, chat.visitorid, chat.chid, chat.rchatid)
            }
        }
    }

    // Attachments

    private fun showAttachOptions(anchor: View) {
        PopupMenu(requireContext(), anchor).apply {
            // Item ids 301 and 302 reach AttachmentPickerTask as itemId.
            menu.add(0, 301, 0, R.string.chat_attach_file)
            menu.add(0, 302, 1, R.string.chat_attach_camera)
            setOnMenuItemClickListener {
                lifecycleScope.launch(block = AttachmentPickerTask(it.itemId, this@ChatFragment))
                // Returning true marks the click as handled.
                true
            }
            show()
        }
    }

    /** The file picker's answer (ChatActivity hands it on). */
    fun onFileSelected(result: LaunchResult) {
        // Any other result, such as a cancelled pick, is ignored.
        if (result.resultCode == Activity.RESULT_OK) {
            lifecycleScope.launch(Dispatchers.IO, block = FileSelectionTask(result, this))
        }
    }

    /** Asks the camera for a photo, written to a new file of the app's; SaveMediaContinuation takes the answer. */
    fun openCamera() {
        val file = FileUtil.getFileFromDisk(FileUtil.getFileName("photo.jpg", TimeUtil.getCurrentTime()))
        // The file's content uri is kept in MediaUriHolder for the camera's answer;
        // resetAttachmentState clears it.
        MediaUriHolder.uri = FileUtil.getContentUri(requireContext(), file)
        // EXTRA_OUTPUT with read and write grants lets the camera app write straight to that uri.
        cameraLauncher.launch(
            Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, MediaUriHolder.uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        )
    }

    /** Starts recording a voice note into the app's cache (once RECORD_AUDIO is granted), or stops and sends it. */
    private fun recordVoiceNote() {
        val recorder = voiceRecorder
        if (recorder != null) {
            // voiceNote is set together with the recorder below, so the !! holds while recording.
            val file = voiceNote!!
            val recorded = runCatching { recorder.stop() }.isSuccess // it throws when no audio came yet: nothing to send
            // Released and cleared either way, so the next tap starts a new recording.
            recorder.release()
            voiceRecorder = null
            chatViewHolder.voiceButton.isActivated = false
            // Sent only when stop succeeded, on the IO dispatcher, as audio/mp4.
            if (recorded) lifecycleScope.launch(Dispatchers.IO) {
                sendAttachment(file, null, null, file.name, file.length(), "audio/mp4", true)
            }
        } else if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            // Reached only with RECORD_AUDIO granted; the file goes in the app's cache directory.
            val file = File(requireContext().cacheDir, FileUtil.getFileName("voice.m4a", TimeUtil.getCurrentTime()))
            // API 31 and later take a context; older versions use the no-argument constructor.
            voiceRecorder = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) MediaRecorder(requireContext()) else MediaRecorder()).apply {
                // MediaRecorder needs this order: source, format, encoder, output file, prepare,
                // start.
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                setOutputFile(file.absolutePath)
                prepare()
                start()
            }
            // Stored after start so the stop branch can send it.
            voiceNote = file
            chatViewHolder.voiceButton.isActivated = true
        } else if (!shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
            // The permission is requested only when no rationale should be shown; when one should,
            // the tap does nothing.
            PermissionUtil.handlePermission(Manifest.permission.RECORD_AUDIO)
        }
    }

    /**
     * Returns 0 when the query throws, returns null or no row, or the size column is null.
     */
    fun getFileSize(uri: Uri): Long = runCatching {
        requireContext().contentResolver.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)
            ?.use { if (it.moveToFirst() && !it.isNull(0)) it.getLong(0) else 0L } ?: 0L
    }.getOrDefault(0L)

    /**
     * A null uri opens nothing.
     */
    fun openInputStream(uri: Uri?): InputStream? = uri?.let { requireContext().contentResolver.openInputStream(it) }

    /**
     * Sent on the IO dispatcher, with a missing name as "" and a missing size as 0.
     */
    fun uploadStream(fileName: String?, mimeType: String?, stream: InputStream?, fileSize: Long?) {
        lifecycleScope.launch(Dispatchers.IO) {
            sendAttachment(null, null, stream, fileName ?: "", fileSize ?: 0L, mimeType, false)
        }
    }

    fun showSavedMedia(file: File?, mimeType: String?, fileSize: Long, fileName: String?, time: Long) {
        lifecycleScope.launch(Dispatchers.IO) {
            // The name falls back to the file's own name, then to "".
            sendAttachment(file, time, null, fileName ?: file?.name ?: "", fileSize, mimeType, false)
        }
    }

    /** Sends a file handed to the chat from outside the screen. */
    fun sendFile(file: File, fileType: String, attachmentName: String?, fileSize: Long, subFormId: Long?) {
        lifecycleScope.launch(Dispatchers.IO) {
            // attachmentName falls back to the file's own name.
            sendAttachment(file, null, null, attachmentName ?: file.name, fileSize, fileType, false)
        }
    }

    fun showOversizeDialog(cancelable: Boolean, onClick: DialogInterface.OnClickListener) {
        DialogUtils.showAlertDialog(
            activity, null, getString(R.string.file_size_exceeded), getString(R.string.chat_ok), onClick,
            isCancelable = cancelable
        )
    }

    /** Forgets the photo the camera was asked for. */
    fun resetAttachmentState() {
        MediaUriHolder.uri = null
    }

    fun clearSelectedFile() = resetAttachmentState()

    /** After an upload: the list is redrawn, and a failure is told with its error. */
    fun finishUpload(response: String?, resultCode: Int) {
        // The list is redrawn for every result; only a status other than 200 also shows an error.
        lifecycleScope.launch {
            refreshMessages(false)
            if (resultCode != HttpURLConnection.HTTP_OK) ErrorMessageTask(resultCode, this@ChatFragment)(this)
        }
    }

    /**
     * The three banners share one view and differ only in background colour, so each one replaces
     * the last.
     */
    fun showBanner(text: String, @StringRes textRes: Int) = showBannerText(text, R.color.chat_banner_info)

    fun showStatusBanner(text: String, @StringRes textRes: Int) = showBannerText(text, R.color.chat_banner_status)

    fun showFailureBanner(text: String, @StringRes textRes: Int) = showBannerText(text, R.color.chat_banner_failure)

    private fun showBannerText(text: String, @ColorRes background: Int) {
        chatViewHolder.bannerView.text = text
        chatViewHolder.bannerView.setBackgroundColor(ContextCompat.getColor(requireContext(), background))
        chatViewHolder.bannerView.visibility = View.VISIBLE
    }

    companion object {
        /**
         * Saved-state key for optionsMessage.
         */
        private const val OPTIONS_MESSAGE = "options_message"
        /**
         * 15 seconds in milliseconds, as delay expects.
         */
        private const val CHAT_READY_TIMEOUT = 15_000L

        /** Shows the message in the edit or reply layout. */
        fun bindMessageLayout(message: Message, holder: ChatViewHolder) {
            // Text messages show their content; attachments show their file name.
            holder.editReplyText.text = message.content ?: message.attachment?.file_name
            // Kept on the holder until hideEditReplyLayout clears it.
            holder.messageId = message.id
        }
    }
}
