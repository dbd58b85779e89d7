/*
 * Backs a chat screen by holding the current conversation's chatId and acknowledgementKey and
 * forwarding screen actions to use cases that are built lazily over one repository per area.
 * setAndRefreshCurrentConversationData is the entry point: it starts a live observation of the
 * conversation's messages and transfer progress. It publishes them, together with transcript sync
 * state, through read-only StateFlows. The edit and reply state kept in currentEditMessage and
 * replyMessageUId decides whether messages are added at all and how they are sent, and sendMessage
 * clears it afterwards. Work that must outlive the screen runs on the app-wide scope. Send and
 * upload jobs are stored in UploadJobsHolder under "chatId_messageId" keys. Failures become
 * MobilistenError toasts, except cancellations and "ignored" error codes.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import android.content.Intent
import androidx.annotation.Keep
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import callbackmodels.CallbackError
import callbackmodels.CallbackResult
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.conversations.domain.entities.LeaveMessageResponse
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.MessageSyncData
import com.zoho.livechat.android.modules.uts.data.UTSRepository
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.utils.DiskFileUtil
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import com.zoho.livechat.android.utils.UploadJobsHolder
import com.zoho.salesiqembed.ZohoSalesIQ
import commonrepository.CommonRepository
import commonusecases.LogDebugInfo
import config.SDKConfig
import conversationsrepository.ConversationsRepository
import conversationsusecases.GetFlowMessage
import conversationsusecases.JoinConversation
import conversationsusecases.LeaveAsMissedConversation
import conversationsusecases.LoadDraftMessageIntoConversationFromForms
import conversationsusecases.SaveDraftMessage
import conversationsusecases.StartNewConversation
import conversationsusecases.UpdateConversation
import debuginfo.DebugInfoData
import errors.ConversationIgnoredError
import errors.MessageIgnoredError
import errors.MobilistenError
import errors.SomethingWentWrongError
import errors.TranscriptIgnoredError
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import messageactions.MessageAction
import messagesrepository.MessagesRepository
import messagesusecases.AddMessages
import messagesusecases.CancelMessageTransfer
import messagesusecases.DeleteFeedbackCardsIfExpiredUseCase
import messagesusecases.DeleteMessage
import messagesusecases.GetLastMessage
import messagesusecases.GetMessageDataTransferProgressUseCase
import messagesusecases.GetMessageUseCase
import messagesusecases.GetMessagesUseCase
import messagesusecases.GetTopAndBottomSyncCompletionData
import messagesusecases.IsFeedbackExpired
import messagesusecases.MessageActionUseCases
import messagesusecases.ReadMessage
import messagesusecases.RefreshMessages
import messagesusecases.RetrySendingMessageUseCase
import messagesusecases.SendAllMessageAsSingleMessage
import messagesusecases.SendMessage
import messagesusecases.SyncMessage
import messagesusecases.SyncMessagesTranscript
import messagesusecases.UpdateMessageExtras
import messagesusecases.UpdateMessageStatus
import messagesusecases.UpdateMessageTypingStatus
import salesiqcallbacks.StartChatCallbacks
import scopes.AppScopeProvider
import startchatparams.StartChatParamsStore
import tasks.AppDataSyncThread
import utsusecases.InitiateTrigger
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter

@Keep
class ChatViewModel : ViewModel() {

    // common
    private val commonRepository by lazy { CommonRepository() }
    /**
     * Every use case below is created on first access, and each group shares one lazily created
     * repository, so no repository exists until a method first needs one.
     */
    private val logDebugInfo by lazy {
        LogDebugInfo(commonRepository)
    }

    // Conversations
    private val conversationsRepository by lazy { ConversationsRepository() }
    private val getFlowMessage by lazy {
        GetFlowMessage(conversationsRepository)
    }
    private val leaveAsMissedConversation by lazy {
        LeaveAsMissedConversation(conversationsRepository)
    }
    private val updateConversation by lazy {
        UpdateConversation(conversationsRepository)
    }
    private val startNewConversation by lazy {
        StartNewConversation(conversationsRepository)
    }
    private val joinConversation by lazy {
        JoinConversation(conversationsRepository)
    }
    private val saveDraftMessage by lazy {
        SaveDraftMessage(conversationsRepository)
    }
    private val loadDraftMessageIntoConversationFromForms by lazy {
        LoadDraftMessageIntoConversationFromForms(conversationsRepository)
    }

    // Messages
    private val messagesRepository by lazy { MessagesRepository() }
    /**
     * Used two ways: invoke() for one-off lookups of Question messages, and observe() for the live
     * message list that loadMessages collects.
     */
    private val getMessagesUseCase by lazy {
        GetMessagesUseCase(messagesRepository)
    }
    /**
     * Supplies the flow that collectMessageDataTransferProgress mirrors into
     * messageDataTransferProgressMutableStateFlow.
     */
    private val getMessageDataTransferProgressUseCase by lazy {
        GetMessageDataTransferProgressUseCase(messagesRepository)
    }
    /**
     * Read by syncTopSyncCompletionData to refresh only the "all messages received from top" flag.
     */
    private val getTopAndBottomSyncCompletionData by lazy {
        GetTopAndBottomSyncCompletionData(messagesRepository)
    }
    private val getMessageUseCase by lazy {
        GetMessageUseCase(messagesRepository)
    }
    private val getLastMessage by lazy {
        GetLastMessage(messagesRepository)
    }
    /**
     * Shared by addMessage, addMessageBlocking and addMessageAsync; its second argument says
     * whether an already stored copy is replaced.
     */
    private val syncMessage by lazy {
        SyncMessage(messagesRepository)
    }
    private val sendMessage by lazy {
        SendMessage(messagesRepository)
    }
    private val sendAllMessageAsSingleMessage by lazy {
        SendAllMessageAsSingleMessage(messagesRepository)
    }
    private val retrySendingMessageUseCase by lazy {
        RetrySendingMessageUseCase(messagesRepository)
    }
    private val deleteMessage by lazy {
        DeleteMessage(messagesRepository)
    }
    private val updateMessageStatus by lazy {
        UpdateMessageStatus(messagesRepository)
    }
    private val cancelMessageTransfer by lazy {
        CancelMessageTransfer(messagesRepository)
    }
    private val syncMessagesTranscript by lazy {
        SyncMessagesTranscript(messagesRepository)
    }
    private val readMessage by lazy {
        ReadMessage(messagesRepository)
    }
    private val addMessages by lazy {
        AddMessages(messagesRepository)
    }
    private val isFeedbackExpiredUseCase by lazy {
        IsFeedbackExpired(messagesRepository)
    }
    private val refreshMessages by lazy {
        RefreshMessages(messagesRepository)
    }
    private val updateMessageTypingStatus by lazy {
        UpdateMessageTypingStatus(messagesRepository)
    }
    /**
     * Queried synchronously by isActionEnabled; its result carries a nullable Boolean.
     */
    private val messageActionUseCases by lazy {
        MessageActionUseCases(messagesRepository)
    }
    private val updateMessageExtras by lazy {
        UpdateMessageExtras(messagesRepository)
    }

    // UTS
    private val utsRepository by lazy { UTSRepository() }
    private val initiateTrigger by lazy {
        InitiateTrigger(utsRepository)
    }

    // Feedback cards
    private val deleteFeedbackCardsIfExpiredUseCase by lazy {
        DeleteFeedbackCardsIfExpiredUseCase(messagesRepository)
    }

    /**
     * Handle of the single collector that writes messagesMutableStateFlow; loadMessages cancels it
     * before starting a new one, so two conversations never write the list at once.
     */
    private var messageLoadingJob: Job? = null
    /**
     * Handle of the progress collector; cancelled and replaced on each call to
     * collectMessageDataTransferProgress.
     */
    private var messageDataTransferProgressJob: Job? = null

    /**
     * Starts as an empty list and is then replaced wholesale by each emission of the observed
     * message flow. getMessage and the position lookups search this snapshot, not storage.
     */
    private val messagesMutableStateFlow = MutableStateFlow<List<Message?>?>(emptyList())
    val messagesStateFlow: StateFlow<List<Message?>?> by lazy { messagesMutableStateFlow.asStateFlow() }

    /**
     * Starts with MessageSyncData(true). A successful transcript sync replaces it entirely, while
     * syncTopSyncCompletionData copies it and changes only isAllMessagesReceivedFromTop.
     */
    private val messagesSyncDataMutableStateFlow =
        MutableStateFlow(MessageSyncData(true))
    val messagesSyncDataStateFlow: StateFlow<MessageSyncData> by lazy { messagesSyncDataMutableStateFlow.asStateFlow() }

    private val messageDataTransferProgressMutableStateFlow =
        MutableStateFlow<List<Message>>(emptyList<Message>())
    val messageDataTransferProgressStateFlow: StateFlow<List<Message>> by lazy { messageDataTransferProgressMutableStateFlow.asStateFlow() }

    /**
     * Set true only after a transcript sync that was asked to load afterwards (loadAfterSync), or
     * through the setter.
     */
    private var isInitialTranscriptCallCompleted = false
    /**
     * Set true one second after a loadAfterSync transcript sync finishes. On the first such sync
     * it is still false, so loadMessages is not restarted; later ones restart it.
     */
    private var isMessagesReceivedAfterFirstApi = false
    /**
     * Guard that lets only one transcript request run at a time. A call made while it is true is
     * dropped, not queued, and its callback never runs.
     */
    private var isMessagesApiInProgress = false


    /**
     * Current conversation id. While it is null, updateMessageExtras, saveDraft,
     * loadDraftIntoConversation, syncTopSyncCompletionData and isFeedbackExpired do nothing or
     * return false.
     */
    private var chatId: String? = null
    private var acknowledgementKey: String? = null
    /**
     * Non-null while the user is editing a message. While it is set, every add and sync entry
     * point skips its work, and sendMessage treats the send as an edit. A var because
     * setCurrentEditMessage swaps the whole flow object, so collectors of the old flow stop seeing
     * changes.
     */
    private var currentEditMessage = MutableStateFlow<Message?>(null)
    /**
     * Unique id of the message being replied to. It is resolved against the loaded list to attach
     * a respondedMessage, and it takes priority over the edit id in sendMessage.
     */
    private var replyMessageUId = MutableStateFlow<String?>(null)
    private var originalMessageContent = MutableStateFlow<String?>(null)
    /**
     * Ids of read requests still in flight, so a repeated readMessage for the same id returns at
     * once; null is a valid entry.
     */
    private var currentOnGoingReadMessageIds: MutableSet<String?> = mutableSetOf()
    /**
     * When true, sendMessage leaves replyMessageUId set instead of clearing it; addMessageAsync
     * sets and resets it around reply messages.
     */
    private var dismissEditReplyLayoutInNextUpdate = false

    /**
     * Read from AppScopeProvider on each access. Unlike viewModelScope, which is cancelled when
     * the ViewModel is cleared, jobs on this scope keep running after the screen goes away.
     */
    private val appScope
        get() = AppScopeProvider.appScope


    // Messages

    suspend fun addMessage(message: Message, syncTheMessage: Boolean = true) {
        // The whole add is skipped while a message is being edited, so nothing is stored in that
        // state.
        if (currentEditMessage.value == null) {
            var finalMessage = message
            // The replied-to message is looked up in the currently loaded list, so
            // respondedMessage is null if that message is not loaded.
            if (replyMessageUId.value != null) {
                finalMessage = message.copy(
                    respondedMessage = getMessage(replyMessageUId.value)
                )
            }
            // Suspends until the sync finishes; the result is not inspected, so no refresh
            // broadcast is sent here, unlike in addMessageAsync.
            syncMessage.invoke(finalMessage, syncTheMessage)
        }
    }

    fun addMessageBlocking(message: Message, syncTheMessage: Boolean = true) {
        if (currentEditMessage.value == null) {
            var finalMessage = message
            if (replyMessageUId.value != null) {
                finalMessage = message.copy(
                    respondedMessage = getMessage(replyMessageUId.value)
                )
            }
            // The calling thread waits until the sync completes; otherwise the behaviour is the
            // same as addMessage.
            runBlocking {
                syncMessage.invoke(finalMessage, syncTheMessage)
            }
        }
    }

    /**
     * Generates Java overloads so Java callers can omit syncTheMessage and onComplete.
     */
    @JvmOverloads
    fun addMessageAsync(
        message: Message,
        syncTheMessage: Boolean = false,
        onComplete: () -> Unit = {}
    ) {
        // The reply id is captured before launching, so clearing the reply state while the
        // coroutine runs does not change which message is attached.
        val replyUId = replyMessageUId.value
        // Example: a reply added with syncTheMessage false resets the flag here, so the next
        // sendMessage clears the reply. With syncTheMessage true, the flag becomes true inside the
        // coroutine after the copy, and the reply survives the next send.
        if (replyUId != null && !syncTheMessage) {
            dismissEditReplyLayoutInNextUpdate = false
        }
        if (currentEditMessage.value == null) {
            // Runs on Dispatchers.Default, so onComplete runs on a background thread; when an edit
            // is active the coroutine is never launched and onComplete is never called.
            viewModelScope.launch(Dispatchers.Default) {
                var finalMessage = message
                if (replyUId != null) {
                    finalMessage =
                        finalMessage.copy(respondedMessage = getMessage(replyUId))
                    dismissEditReplyLayoutInNextUpdate = syncTheMessage
                }
                // A stored copy is replaced only when syncTheMessage is set. The refresh
                // broadcast goes out only after a successful sync, keyed by the message's own
                // chatId.
                val result = syncMessage.invoke(
                    finalMessage,
                    syncTheMessage
                )
                if (result.isSuccess) {
                    sendRefreshBroadCast(
                        message.chatId
                    )
                }
                // Called after the sync whether it succeeded or not.
                onComplete()
            }
        }
    }

    fun syncMessagesAsync(
        messages: List<Message>,
        syncTime: Long? = null
    ) {
        if (currentEditMessage.value == null) {
            // Without syncTime the insert is tied to the screen's lifetime; with a syncTime it
            // runs on the app scope, so it still completes if the screen closes.
            val scope = if (syncTime == null) {
                viewModelScope
            } else {
                appScope
            }
            scope.launch {
                addMessages.invoke(messages, syncTime)
            }
        }
    }

    fun isActionEnabled(messageAction: MessageAction): Boolean {
        // A result without data counts as disabled.
        return messageActionUseCases.isEnabled(messageAction).data ?: false
    }

    fun deleteMessage(
        chatId: String,
        messageId: String,
        deletePreviousSubMessages: Boolean = false
    ) {
        // deletePreviousSubMessages is passed straight to the use case; the call defaults to
        // false.
        viewModelScope.launch {
            deleteMessage.invoke(chatId, messageId, deletePreviousSubMessages)
        }
    }

    fun cancelMessageTransfer(chatId: String, messageId: String) {
        viewModelScope.launch {
            cancelMessageTransfer.invoke(chatId, messageId)
        }
    }

    fun deleteMessage(chatId: String, messageType: Message.Type) {
        viewModelScope.launch {
            // Removes messages of the given type instead of one message by id.
            deleteMessage.byType(chatId, messageType)
        }
    }

    fun updateMessageStatus(chatId: String, messageId: String, status: Message.Status) {
        // Launched on the app scope so the status change is still saved if the screen is closed.
        appScope.launch {
            updateMessageStatus.invoke(chatId, messageId, status)
        }
    }

    fun deleteMessageFromRemote(conversationId: String, messageUId: String) {
        appScope.launch {
            // Only a successful remote delete touches the local action state. The state is reset
            // when the deleted message is the one being replied to or the one being edited; any
            // other deletion leaves it alone.
            val result = deleteMessage.fromRemote(conversationId, messageUId)
            if (result.isSuccess) {
                if (replyMessageUId.value != messageUId) {
                    if (currentEditMessage.value?.uniqueID == messageUId) {
                        resetMessageActionState()
                    }
                } else {
                    resetMessageActionState()
                }
            }
        }
    }

    fun retrySendingMessage(
        message: Message,
        callback: ((Boolean) -> Unit)? = null
    ) {
        // On success the callback receives the use case's data cast to Boolean. On any failure it
        // receives false before the error is filtered, so callers learn of the failure even when
        // no toast is shown.
        val job = appScope.launch {
            val result =
                retrySendingMessageUseCase.invoke(message.chatId, message.id)
            if (result.isSuccess) {
                callback?.invoke(result.data as Boolean)
            } else {
                // A failed result is expected to carry a SalesIQResult.Error; the cast fails
                // otherwise.
                val fail = result.error as SalesIQResult.Error
                callback?.invoke(false)
                // Cancelled retries and ignored messages end silently, without a toast.
                if (fail.exception is CancellationException ||
                    fail.code == MessageIgnoredError.code
                ) {
                    return@launch
                }
                val error = MobilistenError.from(
                    fail,
                    MobilistenError.Module.Messages
                )
                // Code -1 means the error could not be mapped, so the generic
                // SomethingWentWrongError message is shown instead.
                MobilistenUtil.showToast(
                    (if (error.code == -1) SomethingWentWrongError else error).message
                )
            }
        }
        // A chained message stores the same retry job under every chained id ("chatId_id"), so any
        // of those keys reaches the one job; other messages use their own id.
        if (message.isChainedMessage()) {
            message.extras?.chainedMessageIds?.forEach {
                UploadJobsHolder.uploadJobs[message.chatId + "_" + it] = job
            }
        } else {
            UploadJobsHolder.uploadJobs[message.chatId + "_" + message.id] = job
        }
    }

    suspend fun readMessage(chatId: String?, messageUniqueId: String?) {
        // A second call for an id that is already being read returns without waiting, so each id
        // has at most one read request in flight from this ViewModel.
        if (currentOnGoingReadMessageIds.contains(messageUniqueId)) {
            return
        }
        currentOnGoingReadMessageIds.add(messageUniqueId)
        readMessage.invoke(chatId, messageUniqueId)
        currentOnGoingReadMessageIds.remove(messageUniqueId)
    }

    fun updateMessageExtras(messageId: String, extras: Message.Extras?) {
        viewModelScope.launch {
            // Uses the ViewModel's current chatId, not the message's own; when it is null the
            // update is skipped.
            chatId?.let {
                updateMessageExtras.invoke(it, messageId, extras)
            }
        }
    }

    fun isMultipleChatRestrictedAsync(onComplete: (Boolean) -> Unit) {
        // Always reports false, delivered from a coroutine on viewModelScope.
        viewModelScope.launch {
            onComplete(false)
        }
    }

    // Message action states

    fun resetMessageActionState() {
        // Clears edit and reply state only; originalMessageContent and
        // dismissEditReplyLayoutInNextUpdate keep their values.
        currentEditMessage.value = null
        replyMessageUId.value = null
    }

    // Message getter and senders

    fun getCurrentEditMessage(): MutableStateFlow<Message?> {
        // Returns the live MutableStateFlow itself, so callers can both observe and change the
        // edit state.
        return currentEditMessage
    }

    fun setCurrentEditMessage(currentEditMessage: MutableStateFlow<Message?>) {
        // Replaces the flow object, not its value; every later read in this class uses the new
        // flow.
        this.currentEditMessage = currentEditMessage
    }

    fun getReplyMessageUId(): MutableStateFlow<String?> {
        return replyMessageUId
    }

    fun setReplyMessageUId(replyMessageUId: MutableStateFlow<String?>) {
        // Replaces the flow object, not its value; anything still holding the old flow no longer
        // affects sends.
        this.replyMessageUId = replyMessageUId
    }

    fun getOriginalMessageContent(): MutableStateFlow<String?> {
        return originalMessageContent
    }

    fun setOriginalMessageContent(originalMessageContent: MutableStateFlow<String?>) {
        // Replaces the flow object, not its value.
        this.originalMessageContent = originalMessageContent
    }

    fun sendMessage(
        acknowledgementKey: String?,
        chatId: String,
        visitorId: String,
        message: String?,
        messageType: Message.Type = Message.Type.Text,
        clientMessageId: String,
        attachment: Message.Attachment? = null,
        extras: Message.Extras? = null,
        inlineMessage: Message.RespondedMessage? = null,
        attachedFile: File? = null,
        sendAsSingleMessage: Boolean = false,
    ) {
        // With sendAsSingleMessage set nothing is sent here; only the reply and edit state below
        // is cleared.
        if (!sendAsSingleMessage) {
            // Reply and edit state are captured before launching, because the same state is
            // cleared at the end of this method, before the coroutine may run.
            val replyUId = replyMessageUId.value
            val editMessage = currentEditMessage.value
            val job = appScope.launch {
                // The reply id wins over the edit id. Example: replying to "u1" with no edit sends
                // "u1" with the edit flag false and the reply flag true; editing "e2" with no
                // reply sends "e2" with the edit flag true.
                val currentEditMessageUniqueId = replyUId ?: editMessage?.uniqueID
                val files = attachedFile?.let { listOf(it) }
                val result =
                    sendMessage.invoke(
                        acknowledgementKey,
                        chatId,
                        visitorId,
                        clientMessageId,
                        currentEditMessageUniqueId,
                        message,
                        messageType,
                        attachment,
                        extras,
                        inlineMessage,
                        files,
                        editMessage != null,
                        replyUId != null
                    )
                if (result.isSuccess.not()) {
                    val fail = result.error as SalesIQResult.Error
                    // Cancelled sends and ignored messages end without a toast; all other failures
                    // show the mapped error.
                    if (fail.exception is CancellationException) {
                        return@launch
                    }
                    if (fail.code == MessageIgnoredError.code) {
                        return@launch
                    }
                    val error = MobilistenError.from(
                        fail,
                        MobilistenError.Module.Messages
                    )
                    MobilistenUtil.showToast(
                        (if (error.code == -1) SomethingWentWrongError else error).message
                    )
                }
            }
            // Only sends that carry a file or an attachment are registered, under
            // "chatId_clientMessageId", so an upload can be found again by that key.
            if ((attachedFile ?: attachment) != null) {
                UploadJobsHolder.uploadJobs[chatId + "_" + clientMessageId] = job
            }
        }
        // The reply is kept when addMessageAsync asked for it to survive this update; the edit
        // state is always cleared.
        if (replyMessageUId.value != null && !dismissEditReplyLayoutInNextUpdate) {
            replyMessageUId.value = null
        }
        currentEditMessage.value = null
    }

    fun sendAllAsSingleMessage(
        acknowledgementKey: String?,
        chatId: String,
        visitorId: String,
        messages: List<Message>
    ) {
        // One job sends the whole batch, and the same Job is stored under each message's
        // "chatId_id" key.
        val job = appScope.launch {
            val result =
                sendAllMessageAsSingleMessage.invoke(acknowledgementKey, chatId, visitorId, messages)
            // Failures are handled the same way as in sendMessage: cancellations and ignored
            // messages are silent, other errors become a toast.
            if (result.isSuccess.not()) {
                val fail = result.error as SalesIQResult.Error
                if (fail.exception is CancellationException) {
                    return@launch
                }
                if (fail.code == MessageIgnoredError.code) {
                    return@launch
                }
                val error = MobilistenError.from(
                    fail,
                    MobilistenError.Module.Messages
                )
                MobilistenUtil.showToast(
                    (if (error.code == -1) SomethingWentWrongError else error).message
                )
            }
        }
        messages.forEach {
            UploadJobsHolder.uploadJobs[chatId + "_" + it.id] = job
        }
    }

    fun getQuestionBlocking(chatId: String): Message? {
        // Blocks the caller while the lookup runs on Dispatchers.Default. It returns null when the
        // use case yields no data; otherwise it takes the first result and that result's first
        // message, or null if that result is empty.
        return runBlocking(Dispatchers.Default) {
            val result =
                getMessagesUseCase.invoke(
                    null,
                    chatId,
                    Message.Type.Question
                )
            return@runBlocking (result.data ?: return@runBlocking null)
                .first()
                ?.takeIf { it.isNotEmpty() }
                ?.first()
        }
    }

    // Messages getter and transcript api calls

    fun syncMessagesTranscript(
        acknowledgementKey: String?,
        visitorId: String?,
        chatId: String,
        rChatId: String?,
        startSyncTime: Long? = null,
        endSyncTime: Long? = null,
        resId: String? = null,
        fromCache: Boolean = false,
        loadAfterSync: Boolean = false,
        syncType: SyncMessagesTranscript.SyncType = SyncMessagesTranscript.SyncType.Top,
        callback: ((MessageSyncData?) -> Unit)? = null,
    ) {
        // Requests are made only when the SDK configuration allows message sync and no other
        // transcript request is running; otherwise the call returns without ever invoking
        // callback.
        if (SDKConfig.canSyncMessages() && !isMessagesApiInProgress) {
            isMessagesApiInProgress = true
            // On the app scope, so the transcript request and the state updates after it finish
            // even if the screen closes.
            appScope.launch {
                val result =
                    syncMessagesTranscript.invoke(
                        acknowledgementKey,
                        visitorId,
                        chatId,
                        rChatId,
                        resId,
                        startSyncTime,
                        endSyncTime,
                        fromCache,
                        syncType
                    )
                if (result.isSuccess) {
                    val data = result.data as MessageSyncData
                    // The new sync data is published and the callback is called on the main
                    // thread.
                    withContext(Dispatchers.Main) {
                        messagesSyncDataMutableStateFlow.value = data
                        callback?.invoke(data)
                    }
                } else {
                    val fail = result.error as SalesIQResult.Error
                    // After a failure, the top-completion flag is recomputed from stored data so
                    // the UI does not keep a stale value; the callback then receives null.
                    syncTopSyncCompletionData()
                    withContext(Dispatchers.Main) {
                        callback?.invoke(null)
                    }
                    // Transcript requests reported as ignored fail without a toast.
                    if (fail.code != TranscriptIgnoredError.code) {
                        MobilistenUtil.showToast(
                            MobilistenError.from(
                                fail,
                                MobilistenError.Module.Messages
                            ).message
                        )
                    }
                }
                // Cleared after both the success and failure paths, so the next
                // syncMessagesTranscript call can proceed.
                isMessagesApiInProgress = false
                // Example: on the first loadAfterSync call the second flag is false, so
                // loadMessages is skipped and the flag turns true one second later. Any later
                // loadAfterSync call restarts message observation straight away.
                if (loadAfterSync) {
                    isInitialTranscriptCallCompleted = true
                    if (isMessagesReceivedAfterFirstApi) {
                        loadMessages(visitorId, chatId)
                    }
                    delay(1000)
                    isMessagesReceivedAfterFirstApi = true
                }
            }
        }
    }

    fun getMessage(sendingMsgUID: String?): Message? {
        // Linear search of the loaded snapshot; it returns null when the list is null or nothing
        // matches. A null id matches a null entry in the list.
        return messagesStateFlow.value?.find {
            it?.uniqueID == sendingMsgUID
        }
    }

    fun getStatusMessage(chatId: String?, type: GetFlowMessage.Type): String {
        // Falls back to the stored chatId when none is given; missing data yields an empty string.
        return getFlowMessage.invoke(chatId ?: this.chatId ?: "", type).data ?: ""
    }

    fun getLastOperatorMessage(onComplete: (Message?) -> Unit) {
        viewModelScope.launch(Dispatchers.Default) {
            // Passes true with the stored acknowledgementKey and chatId. onComplete runs on the
            // main thread and only on success; a failure never calls it.
            val result =
                getLastMessage.invoke(acknowledgementKey, chatId, true)
            if (result.isSuccess) {
                val message = result.data
                withContext(Dispatchers.Main) {
                    onComplete(message)
                }
            }
        }
    }

    fun getMessagePositionById(id: String): Int {
        val position =
            messagesStateFlow.value?.indexOfFirst { it?.id == id }
        // indexOfFirst already gives -1 when there is no match; -1 is also returned when no list
        // is loaded.
        return position ?: -1
    }

    fun getMessagePositionUID(id: String): Int {
        val position =
            messagesStateFlow.value?.indexOfFirst { it?.uniqueID == id }
        return position ?: -1
    }

    suspend fun getQuestion(conversationId: String?): Message? {
        return getMessagesUseCase
            .invoke(
                null,
                conversationId,
                Message.Type.Question
            ).data?.let {
                // Unlike getQuestionBlocking, firstOrNull gives null rather than an exception for
                // an empty result at either level.
                it.firstOrNull()?.firstOrNull()
            }
    }

    suspend fun getFirstMessage(messageId: String?, conversationId: String?): Message? {
        // Asks storage, not the loaded snapshot, for the message at the top position.
        return getMessageUseCase
            .invoke(
                messageId,
                conversationId,
                Message.Position.Top
            ).data
    }

    suspend fun getLastMessage(messageId: String?, conversationId: String?): Message? {
        // Asks storage, not the loaded snapshot, for the message at the bottom position.
        return getMessageUseCase
            .invoke(
                messageId,
                conversationId,
                Message.Position.Bottom
            ).data
    }

    fun isInitialTranscriptCallCompleted(): Boolean {
        return isInitialTranscriptCallCompleted
    }

    fun isMessagesReceivedAfterFirstApi(): Boolean {
        return isMessagesReceivedAfterFirstApi
    }

    fun setMessagesReceivedAfterFirstApi(data: Boolean) {
        isMessagesReceivedAfterFirstApi = data
    }

    fun setInitialTranscriptCallCompleted(data: Boolean) {
        isInitialTranscriptCallCompleted = data
    }


    // Conversations

    fun setAndRefreshCurrentConversationData(acknowledgementKey: String?, chatId: String) {
        // hasConversationUpdated becomes true whenever the new acknowledgementKey differs from the
        // stored one, and the stored key is then replaced.
        var hasConversationUpdated = false
        if ((this.acknowledgementKey == null && acknowledgementKey
                .isNullOrEmpty().not())
            || (acknowledgementKey != this.acknowledgementKey)
        ) {
            this.acknowledgementKey = acknowledgementKey
            hasConversationUpdated = true
        }
        // The method returns early only when both the chatId and the key are unchanged; a new
        // chatId, or a changed key for the same chat, reloads everything below.
        if (this.chatId == null || chatId != this.chatId) {
            this.chatId = chatId
        } else if (hasConversationUpdated.not()) {
            return
        }
        // Order: recompute the top-sync flag, ask for a remote refresh, restart observation of the
        // stored messages, then restart progress collection. The refresh runs on the app scope
        // alongside the observation, so refreshed rows show up through the observed flow.
        syncTopSyncCompletionData()
        refreshMessages(acknowledgementKey, chatId)
        loadMessages(acknowledgementKey, chatId)
        collectMessageDataTransferProgress(chatId)
    }

    fun startNewConversation(
        acknowledgementKey: String,
        departmentId: String,
        type: Int,
        initialMessage: String?,
        deptTitleOrName: String?,
        isExternal: Boolean
    ) {
        // On the app scope so the conversation is still created and the callbacks still fire if
        // the screen closes first.
        appScope.launch {
            val result =
                startNewConversation.invoke(
                    acknowledgementKey,
                    null,
                    departmentId,
                    type == 5 || type == 6,
                    isExternal,
                    initialMessage,
                    deptTitleOrName,
                    ZohoSalesIQ.StartChatParams.format(StartChatParamsStore.get())
                )
            if (result.isSuccess) {
                // Throws if the application is not yet available.
                val context = MobilistenInitProvider.application()!!
                val localBroadcastManager =
                    LocalBroadcastManager.getInstance(context)
                val intent = Intent("receivelivechat")
                intent.putExtra("message", "refreshchat")
                val salesIQChat = LiveChatUtil.getChatFromConvID(acknowledgementKey)
                // The waiting timer extra is added only when the chat is found and canShowQueue()
                // is false.
                if (salesIQChat != null && !salesIQChat.canShowQueue()) {
                    intent.putExtra("StartWaitingTimer", true)
                }
                intent.putExtra("chid", salesIQChat?.chid)
                intent.putExtra("conversation_id", acknowledgementKey)
                localBroadcastManager.sendBroadcast(intent)
                // The start-chat callback runs after the refresh broadcast; on failure it receives
                // the error code and message instead.
                invokeStartChatCallback(acknowledgementKey)
            } else {
                val fail = result.error as SalesIQResult.Error
                invokeStartChatCallbackFailure(acknowledgementKey, fail)
                // Unlike leaveAsMissedConversation, no error code is skipped here, so every
                // failure shows a toast.
                MobilistenUtil.showToast(
                    MobilistenError.from(
                        fail,
                        MobilistenError.Module.Conversations
                    ).message
                )
            }
        }
    }

    fun join(chatId: String, conversationId: String) {
        appScope.launch {
            // Fire-and-forget on the app scope; the result is not checked.
            joinConversation.invoke(chatId, conversationId)
        }
    }

    fun leaveAsMissedConversation(
        chatId: String,
        acknowledgementKey: String,
        departmentId: String,
        message: String,
        visitorInfo: String?
    ) {
        appScope.launch {
            val result = leaveAsMissedConversation.invoke(
                chatId,
                acknowledgementKey,
                departmentId,
                message,
                visitorInfo
            )
            if (result.isSuccess) {
                val data = result.data as LeaveMessageResponse
                // The chat is looked up before the listener is triggered. The queue flag is
                // computed only when the server reports that the conversation started, and only
                // then is the app data sync thread started.
                val salesIQChat = LiveChatUtil.getChatFromConvID(acknowledgementKey)
                var isQueueChat = false
                if (data.isConversationStarted()) {
                    AppDataSyncThread(LiveChatUtil.getAppID())
                        .start()
                    isQueueChat = salesIQChat?.canShowQueue() == false
                }
                invokeStartChatCallback(acknowledgementKey)
                // The refresh is keyed by the chatId returned by the server, plus the
                // acknowledgement key.
                sendRefreshBroadCast(data.chatId, acknowledgementKey, isQueueChat)
                LiveChatUtil.triggerChatListener(
                    "CHAT_MISSED",
                    salesIQChat
                )
            } else {
                val fail = result.error as SalesIQResult.Error
                // The failure callback is sent for every failure, including ignored conversations,
                // which alone skip the toast.
                invokeStartChatCallbackFailure(acknowledgementKey, fail)
                if (fail.code == ConversationIgnoredError.code) {
                    return@launch
                }
                MobilistenUtil.showToast(
                    MobilistenError.from(
                        fail,
                        MobilistenError.Module.Conversations
                    ).message
                )
            }
        }
    }

    fun saveDraft(currentMessage: String?) {
        viewModelScope.launch {
            // Skipped when no chat is set; a null draft is passed through unchanged.
            chatId?.let {
                saveDraftMessage.invoke(it, currentMessage)
            }
        }
    }

    fun loadDraftIntoConversation() {
        appScope.launch {
            chatId?.let { chatId ->
                loadDraftMessageIntoConversationFromForms.invoke(chatId)
                // The refresh broadcast is sent only when no message is being edited, and it reads
                // the chatId field again at that moment.
                if (currentEditMessage.value?.uniqueID.isNullOrEmpty()) {
                    sendRefreshBroadCast(this@ChatViewModel.chatId)
                }
            }
        }
    }

    suspend fun updateUnreadCount(chatId: String?, unReadCount: Int?) {
        // Suspends until the conversation row is updated; null arguments are passed to the use
        // case as they are.
        updateConversation.invoke(chatId, unReadCount)
    }

    fun getAcknowledgementKey(): String? {
        return acknowledgementKey
    }

    fun setAcknowledgementKey(acknowledgementKey: String?) {
        this.acknowledgementKey = acknowledgementKey
    }

    fun getChatId(): String? {
        return chatId
    }

    fun setChatId(chatId: String?) {
        this.chatId = chatId
    }

    fun getDismissEditReplyLayoutInNextUpdate(): Boolean {
        return dismissEditReplyLayoutInNextUpdate
    }

    fun setDismissEditReplyLayoutInNextUpdate(dismissEditReplyLayoutInNextUpdate: Boolean) {
        this.dismissEditReplyLayoutInNextUpdate = dismissEditReplyLayoutInNextUpdate
    }

    // Live updates

    private fun collectMessageDataTransferProgress(conversationId: String) {
        // Cancels the previous collector first, so only the current conversation's progress
        // reaches the StateFlow.
        messageDataTransferProgressJob?.cancel()
        messageDataTransferProgressJob = appScope.launch {
            val result = getMessageDataTransferProgressUseCase.invoke(conversationId)
            if (result.isSuccess) {
                (result.data as Flow<List<Message>>)
                    .distinctUntilChanged { old, new -> old == new }
                    .collectLatest {
                        messageDataTransferProgressMutableStateFlow.value = it
                    }
            }
        }
    }

    private fun loadMessages(acknowledgementKey: String?, chatId: String?) {
        // The previous collector is cancelled so a conversation switch cannot interleave emissions
        // from two chats.
        messageLoadingJob?.cancel()
        messageLoadingJob = viewModelScope.launch(Dispatchers.Default) {
            val result = getMessagesUseCase.observe(acknowledgementKey, chatId)
            if (result.isSuccess) {
                (result.data as Flow<List<Message?>?>).collect { messages ->
                    if (isActive) {
                        messagesMutableStateFlow.value = messages
                    }
                }
            }
        }
    }

    private fun refreshMessages(acknowledgementKey: String?, chatId: String) {
        // Fire-and-forget on the app scope; results arrive through the observed message flow, not
        // here.
        appScope.launch {
            refreshMessages.invoke(acknowledgementKey, chatId)
        }
    }

    private suspend fun invokeStartChatCallback(chatId: String?) {
        // Looks the chat up by whatever id is given. When found, the callback receives the visitor
        // chat object; otherwise it receives ChatUnavailable.
        val salesIQChat = LiveChatUtil.getChatWithAnyId(chatId)
        val response = if (salesIQChat != null) {
            CallbackResult.success(
                LiveChatUtil
                    .getVisitorChatObject(salesIQChat)
            )
        } else {
            CallbackResult.failure(CallbackError.ChatUnavailable)
        }
        StartChatCallbacks.notifyStartChat(chatId, response)
    }

    private suspend fun invokeStartChatCallbackFailure(chatId: String?, fail: SalesIQResult.Error) {
        // A missing error code is reported as -1.
        StartChatCallbacks.notifyStartChat(
            chatId,
            CallbackResult.failure(
                CallbackError.Custom(
                    fail.code
                        ?: -1,
                    fail.message
                )
            )
        )
    }

    private fun sendRefreshBroadCast(
        chatId: String? = null,
        acknowledgementKey: String? = null,
        isQueueChat: Boolean = false
    ) {
        // Sends nothing when both ids are null. Each extra is added only when its value exists,
        // and the waiting timer flag only when isQueueChat is true.
        if (chatId != null || acknowledgementKey != null) {
            // Throws if the application is not yet available.
            val context = MobilistenInitProvider.application()!!
            val localBroadcastManager =
                LocalBroadcastManager.getInstance(context)
            val intent = Intent("receivelivechat")
            intent.putExtra("message", "refreshchat")
            chatId?.let {
                intent.putExtra("chid", chatId)
            }
            acknowledgementKey?.let {
                intent.putExtra("conversation_id", acknowledgementKey)
            }
            if (isQueueChat) {
                intent.putExtra("StartWaitingTimer", true)
            }
            localBroadcastManager.sendBroadcast(intent)
        }
    }

    // Syncing of data

    private fun syncTopSyncCompletionData() {
        appScope.launch {
            // Uses the chatId current when the coroutine runs. Missing data resets the flag to
            // false, and every other field of the sync data keeps its value.
            chatId?.let {
                val data = getTopAndBottomSyncCompletionData.invoke(it).data
                messagesSyncDataMutableStateFlow.value = messagesSyncDataMutableStateFlow.value.copy(
                    isAllMessagesReceivedFromTop = data?.isAllMessagesReceivedFromTop ?: false
                )
            }
        }
    }

    // Others
    suspend fun initiateTriggerApi(
        chatId: String?,
        triggerActionId: String? = null,
        isAppTracker: Boolean = false
    ): SalesIQResult<*> {
        // Runs the trigger on Dispatchers.Default and hands the raw result back to the caller.
        return withContext(Dispatchers.Default) {
            initiateTrigger.invoke(chatId, triggerActionId, isAppTracker)
        }
    }

    suspend fun isFeedbackExpired(): Boolean {
        // Without a current chat the feedback counts as not expired.
        val id = chatId ?: return false
        val result = isFeedbackExpiredUseCase.invoke()
        val data = result.data
        // The use case's data is a function, called with true and the current chatId. Any result
        // other than true, including missing data, means not expired.
        return data?.invoke(true, id) == true
    }

    fun deleteFeedbackCardsIfExpired(chatId: String) {
        appScope.launch {
            // Launched on the app scope with true as the second argument, so the cleanup finishes
            // even if the screen closes.
            deleteFeedbackCardsIfExpiredUseCase.invoke(chatId, true)
        }
    }

    fun logDebugInfo(debugInfoData: DebugInfoData) {
        appScope.launch {
            // Launched on the app scope so the log entry is written even if the screen closes.
            logDebugInfo.invoke(debugInfoData)
        }
    }

    fun sendLog(
        encryptedConversationId: String,
        visitorId: String?,
        chatId: String,
        logs: ArrayList<String>
    ) {
        viewModelScope.launch(Dispatchers.Default) {
            // Each log line is followed by a newline; the text is written to "<chatId>_log.txt"
            // and sent as a file.
            val logText = StringBuilder()
            logs.forEach { logText.append(it).append('\n') }
            val logFile = writeStringToFile(logText, chatId + "_log.txt")
            // The current time in milliseconds is used as the client message id. No text, reply or
            // edit is set, the result is ignored, and unlike sendMessage the job is not stored in
            // UploadJobsHolder.
            sendMessage.invoke(
                encryptedConversationId,
                chatId,
                visitorId,
                System.currentTimeMillis().toString(),
                null,
                null,
                Message.Type.Text,
                null,
                null,
                null,
                listOf(logFile),
                false,
                false
            )
        }
    }

    private fun writeStringToFile(text: StringBuilder, fileName: String) =
        DiskFileUtil.getFileFromDisk(fileName).apply {
            // Any I/O failure is logged and the file object is still returned, so the caller
            // always receives a File.
            runCatching {
                // createNewFile does nothing when the file exists.
                this.createNewFile()
                // Append mode: an existing log file with the same name keeps its old content and
                // the new text is added after it.
                val bw = BufferedWriter(FileWriter(this, true))
                bw.append(text)
                bw.newLine()
                bw.close()
            }.onFailure {
                LiveChatUtil.log(it)
            }
        }
}
