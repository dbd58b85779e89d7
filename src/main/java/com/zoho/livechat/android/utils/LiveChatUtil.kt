/*
 * Static helpers for the chat code: chat lookups by any of a chat's ids, the host app's event
 * listener, the on-screen chat id, logging, and small UI actions. Every store read goes through
 * the data getter, so each call sees the latest value; settings report false, 0 or empty while no
 * app data is stored.
 */
package com.zoho.livechat.android.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RatingBar
import androidx.appcompat.app.AlertDialog
import chat.upload.ApplicationStoreProvider
import com.zoho.livechat.android.R
import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.models.VisitorChat
import com.zoho.livechat.android.provider.MobilistenInitProvider
import config.SDKConfig
import conversationsrepository.ConversationsRepository
import kotlinx.coroutines.launch
import scopes.AppScopeProvider
import storage.AppData

object LiveChatUtil {
    private const val TAG = "LiveChat"

    /** The chat id a temporary chat (the pre-chat form) keeps its draft under. */
    const val TEMP_CHAT_ID = "temp_chid"

    /** Receives the chat's events (e.g. "CHAT_MISSED") for the host app. */
    fun interface ChatListener {
        fun handleEvent(event: String, chat: VisitorChat?)
    }

    /**
     * The last setChatListener call wins; null stops event delivery.
     */
    private var chatListener: ChatListener? = null
    private var currentChatId: String? = null

    private val data get() = ApplicationStoreProvider().data.value
    private val appData: AppData? get() = data.appData

    fun getChat(chatId: String?): SalesIQChat? = chatId?.let { data.chats[it] }

    /**
     * A linear search over every chat; the first chat with a matching conversation id wins.
     */
    fun getChatFromConvID(conversationId: String?): SalesIQChat? =
        conversationId?.let { id -> data.chats.values.find { it.convID == id } }

    /**
     * Tries the chat id, then the conversation id, then the remote chat id; the first chat found
     * wins, so one string may match under different meanings.
     */
    fun getChatWithAnyId(id: String?): SalesIQChat? =
        getChat(id) ?: getChatFromConvID(id) ?: id?.let { data.chats.values.find { it.rchatid == id } }

    /**
     * Copies only the fields that the host app's listener is shown.
     */
    fun getVisitorChatObject(chat: SalesIQChat): VisitorChat = VisitorChat(
        chat.chid, chat.convID, chat.visitorid, chat.status, chat.departmentName, chat.attenderName,
        chat.unreadCount, chat.queuePosition
    )

    fun getAppID(): String? = SDKConfig.appId

    fun setChatListener(listener: ChatListener?) {
        chatListener = listener
    }

    /** Tells the host app's listener of the event, on the main thread. */
    fun triggerChatListener(event: String, chat: SalesIQChat?) {
        val listener = chatListener ?: return
        // The listener is captured before posting, so a listener replaced in the meantime still
        // gets this event; the chat is converted on the main thread when the post runs.
        Handler(Looper.getMainLooper()).post { listener.handleEvent(event, chat?.let { getVisitorChatObject(it) }) }
    }

    fun setCurrentChatID(chatId: String?) {
        currentChatId = chatId
    }

    /** The chat on screen (its incoming messages are not counted as unread). */
    fun getCurrentChatID(): String? = currentChatId

    fun log(throwable: Throwable) {
        Log.e(TAG, throwable.message, throwable)
    }

    fun log(message: String) {
        Log.d(TAG, message)
    }

    fun openUrl(url: String) {
        val manager = ZohoLiveChat.getApplicationManager() ?: return
        val context = manager.getCurrentContext() ?: return
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // The application context has no task of its own, so launching an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK; an activity context needs no flag.
        if (context === manager.application) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // A link that no app can open ends in a logged error, not a crash.
        runCatching { context.startActivity(intent) }.onFailure { log(it) }
    }

    fun hideKeyboard(view: View?) {
        view ?: return
        (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun copyText(text: String) {
        val application = MobilistenInitProvider.application() ?: return
        (application.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager)
            ?.setPrimaryClip(ClipData.newPlainText(null, text))
    }

    /**
     * True only when app data is stored with the flag set; a missing field or no app data means
     * off.
     */
    fun isFileSharingEnabled(): Boolean = appData?.fileSharing == true

    fun isVoiceMessageEnabled(): Boolean = appData?.voiceMessages == true

    fun requireChatGDPRConsent(): Boolean = appData?.gdprConsent == true

    /** A pre-chat form is being filled: the temporary chat holds a draft. */
    fun isFormContextStarted(): Boolean = !data.drafts[TEMP_CHAT_ID].isNullOrEmpty()

    /** Seconds a visitor waits for an operator before the chat counts as missed. */
    fun getChatWaitingTime(): Int = appData?.waitingTime ?: 0

    fun getGoogleTranslateConsentPolicyUrl(): String = appData?.translateConsentPolicyUrl.orEmpty()

    fun getGoogleTranslateConsentConfig(): Int = appData?.translateConsentConfig ?: 0

    /** Asks for the chat's rating (preset to [rating]) and a comment, and sends them. */
    fun showFeedbackDialog(context: Context?, chat: SalesIQChat?, rating: Int) {
        // A null context or chat shows nothing.
        if (context == null || chat == null) return
        val ratingBar = RatingBar(context).apply {
            numStars = 5
            // Whole-star steps, so the value read back on submit converts to an integer rating
            // without loss.
            stepSize = 1f
            this.rating = rating.toFloat()
        }
        val comment = EditText(context).apply { setHint(R.string.chat_feedback_comment_hint) }
        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // The vertical LinearLayout's default params would stretch the bar to the dialog's
            // width; wrapping keeps it at the width of its five stars.
            addView(ratingBar, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
            addView(comment)
        }
        AlertDialog.Builder(context)
            .setTitle(R.string.chat_feedback_title)
            .setView(layout)
            .setPositiveButton(R.string.chat_feedback_submit) { _, _ ->
                AppScopeProvider.appScope.launch {
                    // Runs in the app scope, so the request outlives the dialog; the rating and
                    // comment are read inside the coroutine, just after the press.
                    val result = ConversationsRepository().sendFeedback(chat, ratingBar.rating.toInt(), comment.text.toString())
                    // Only failures are reported; a failure without a message shows nothing.
                    if (!result.isSuccess) MobilistenUtil.showToast(result.error?.message)
                }
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
