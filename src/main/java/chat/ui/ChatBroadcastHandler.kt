/*
 * Applies one local broadcast intent to a ChatFragment by reading its "message" extra and running
 * the matching branch. The "refreshchat" branch reloads the chat up to three times, by key, by
 * conversation id and by id. Each load runs on Dispatchers.IO and is swapped in through
 * updateChat, so later checks see the newest chat. It then pushes that chat into the view model
 * and adapter and acts on event extras such as end chat, mail sent, waiting timers, the connected
 * banner and translation consent. Other messages drive list refresh, app status, triggered chat
 * acknowledgement, end chat timers, the typing indicator and reconnection syncs, all through the
 * fragment's shared currentChat, ids and timers. View changes run on the caller's dispatcher, so
 * the caller must be on a thread that may touch views.
 */
package chat.ui

import android.content.DialogInterface
import android.content.Intent
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.livechat.android.R
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.conversations.data.local.WaitingChatDetails
import com.zoho.livechat.android.provider.ChatTimerStore
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.ColorUtil
import common.ToolbarUtils
import common.ValueUtils
import dialogs.DialogUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import messagesusecases.SyncMessagesTranscript
import network.NetworkState
import translation.TranslationConsentRequest
import waiting.WaitingChatsStore

/**
 * Pairs one received intent with the fragment it updates; every extra read below comes from this
 * intent.
 */
internal class ChatBroadcastHandler(
    private val intent: Intent,
    private val fragment: ChatFragment,
) {

    /**
     * Suspends while chats load on Dispatchers.IO and returns early from several branches, so
     * later steps in a branch can be skipped.
     */
    suspend fun invokeCoroutine() {
        val message = intent.getStringExtra("message")
        if (message != null && message.equals("refreshchat", ignoreCase = true)) {
            val chid = intent.getStringExtra("chid")
            val convId = intent.getStringExtra("conversation_id")
            // Captured before any reload so the status comparison further down can tell whether a
            // reload changed the chat's status.
            val previousChatStatus = fragment.currentChat?.status
            // With neither id accepted by ValueUtils.isNotNull there is nothing to reload, so the
            // broadcast is dropped.
            if (!ValueUtils.isNotNull(chid) && !ValueUtils.isNotNull(convId)) {
                return
            }
            var allowChatByKeyUpdation = true
            // A key reload stays allowed when chid equals activeChatId. A different non-null
            // activeChatId blocks it. With no activeChatId it is allowed only for the temporary
            // chat or a triggered chat, and only before the form context starts. Example:
            // activeChatId null, currentChat.chid equal to TEMP_CHAT_ID and no form started gives
            // true.
            if ((!ValueUtils.isNotNull(fragment.activeChatId) || fragment.activeChatId != chid)
            ) {
                allowChatByKeyUpdation = if (fragment.activeChatId != null) false
                else if ((fragment.currentChat?.chid != null && fragment.currentChat?.chid.equals(LiveChatUtil.TEMP_CHAT_ID, ignoreCase = true))
                    || fragment.currentChat?.isTriggeredChat() == true
                ) !LiveChatUtil.isFormContextStarted()
                else false
            }
            // Broadcasts carrying "sentmail" skip the key reload, so the mail toast branch below
            // works on the chat as it already is.
            if (allowChatByKeyUpdation &&
                !intent.hasExtra("sentmail")
            ) {
                // A null result keeps the fragment's chat, yet the current chat id is still set to
                // chid on the next line.
                val chatByKey = withContext(Dispatchers.IO, LoadChatByKeyCoroutine(chid))
                chatByKey?.let { fragment.updateChat(it) }
                LiveChatUtil.setCurrentChatID(chid)
                // After a possible swap, the fragment's own chid is passed on through syncChatId.
                if (ValueUtils.isNotNull(fragment.currentChat)) {
                    if (ValueUtils.isNotNull(fragment.currentChat?.chid)) {
                        fragment.syncChatId(fragment.currentChat?.chid)
                    }
                }
            }
            if (!convId.isNullOrEmpty()) {
                var allowChatByConvIdUpdation = true
                // The conversation reload is allowed when convId equals acknowledgementKey.
                // Otherwise it needs a current chat whose convID matches convId ignoring case, and
                // with no current chat it is refused.
                if (!ValueUtils.isNotNull(fragment.acknowledgementKey) || fragment.acknowledgementKey != convId) {
                    allowChatByConvIdUpdation = if (!ValueUtils.isNotNull(fragment.currentChat)) false
                    else fragment.currentChat?.convID?.equals(convId, ignoreCase = true) == true
                }
                if (allowChatByConvIdUpdation) {
                    val chat = withContext(Dispatchers.IO, LoadChatByConvIdCoroutine(convId))
                    chat?.let { fragment.updateChat(it) }

                    if (ValueUtils.isNotNull(fragment.currentChat)) {
                        if (ValueUtils.isNotNull(fragment.currentChat?.chid)) {
                            fragment.syncChatId(fragment.currentChat?.chid)
                        }
                    }
                }
            }
            // A third load by chid runs only when the broadcast targets the chat now shown, and
            // the title is then refreshed from the reloaded data.
            if (ValueUtils.isNotNull(fragment.currentChat)) {
                if (chid.equals(fragment.currentChat?.chid, ignoreCase = true)) {
                    val chat = withContext(
                        Dispatchers.IO, LoadChatByIdCoroutine(chid)
                    )
                    chat?.let { fragment.updateChat(it) }
                    fragment.updateTitle()
                }
            }
            // The view model and adapter get the final chat. A full adapter redraw happens only
            // when its status differs from the one captured at the start.
            if (ValueUtils.isNotNull(fragment.currentChat)) {
                fragment.chatViewModel.setAndRefreshCurrentConversationData(
                    fragment.currentChat!!.convID, fragment.currentChat!!.chid
                )
                fragment.chatAdapter?.setChat(fragment.currentChat)
                if (previousChatStatus != fragment.currentChat?.status) {
                    fragment.chatAdapter?.notifyDataSetChanged()
                }

            }
            // Event extras act only on the chat now shown and are tested in a fixed order, so only
            // the first extra present among them takes effect.
            if (ValueUtils.isNotNull(fragment.currentChat) && chid.equals(fragment.currentChat?.chid, ignoreCase = true)) {
                // Ending a chat hides the timer row, cancels all three timers, hides the keyboard
                // and refreshes state before finishChat runs.
                if (intent.hasExtra("endchat")) {
                    fragment.chatViewModel.resetMessageActionState()
                    fragment.chatViewHolder.endChatTimerLayout.visibility = View.GONE
                    fragment.waitingTimer?.cancel()
                    fragment.endChatTimer?.cancel()
                    fragment.queueTimer?.cancel()
                    LiveChatUtil.hideKeyboard(fragment.chatViewHolder.messageInput)
                    fragment.refreshChatState()
                    fragment.chatAdapter?.notifyDataSetChanged()

                    fragment.finishChat()
                } else if (intent.hasExtra("sentmail")) {
                    // The boolean value of "sentmail" picks the success or failure toast, and the
                    // view is reset either way.
                    if (intent.getBooleanExtra("sentmail", false)) {
                        Toast.makeText(fragment.requireContext(), R.string.mail_sent_success, Toast.LENGTH_SHORT)
                            .show()
                    } else {
                        Toast.makeText(fragment.requireContext(), R.string.mail_sent_failure, Toast.LENGTH_SHORT)
                            .show()
                    }
                    fragment.resetChatView()
                } else if (intent.hasExtra("StartWaitingTimer")) {
                    // The waiting timer starts only when both the chat's start time and the
                    // configured waiting time are above zero. Example: a start time of 0 falls
                    // through, and the queue row is hidden only if the chat cannot show a queue.
                    fragment.currentChat?.let { chat ->
                        if (chat.waitingTimerStartTime > 0 && LiveChatUtil.getChatWaitingTime() > 0) {
                            fragment.startWaitingTimer(
                                chat.waitingTimerStartTime, LiveChatUtil.getChatWaitingTime()
                            )
                        } else if (!chat.canShowQueue()) {
                            fragment.chatViewHolder.queueLayout.visibility = View.GONE
                            fragment.queueTimer?.cancel()
                        }
                    }
                    fragment.refreshChatState()
                } else if (intent.hasExtra("EndWaitingTimer") || intent.hasExtra("show_connected_to_banner")) {
                    // EndWaitingTimer and the banner share this branch. Only EndWaitingTimer
                    // cancels the timer, and the banner also needs a non-null attender name.
                    if (intent.hasExtra("EndWaitingTimer")) {
                        fragment.waitingTimer?.cancel()
                    }
                    fragment.refreshChatState()
                    if (intent.hasExtra("show_connected_to_banner")) {
                        val attenderName = intent.getStringExtra("attender_name")
                        if (ValueUtils.isNotNull(attenderName))
                            fragment.showConnectedBanner(true, intent.getStringExtra("attender_name"))
                    }
                } else {
                    fragment.refreshChatState()
                }
                // The translation prompt is checked apart from the event chain above, so it can
                // follow any of those branches.
                if (intent.getBooleanExtra("istranslated", false)) {
                    val lang: String? = intent.getStringExtra("lang")
                    val mainMessage = SpannableString(fragment.getString(R.string.translation_consent_message))
                    val linkText = fragment.getString(R.string.translation_consent_link_text)
                    val consentLink = LiveChatUtil.getGoogleTranslateConsentPolicyUrl()
                    var finalString: SpannableString? = null
                    // The link text is appended only when a consent URL exists. Example: a
                    // 20-character message gives start 21, which skips the joining space, and end
                    // at the full length, so both spans cover only the link text.
                    if (!TextUtils.isEmpty(consentLink)) {
                        val message = "$mainMessage $linkText"

                        val spannableLink = SpannableString(message)

                        val start = mainMessage.length + 1
                        val end = spannableLink.length
                        spannableLink.setSpan(
                            ChatLinkSpan(consentLink, fragment),
                            start,
                            end,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        spannableLink.setSpan(
                            ForegroundColorSpan(
                                ColorUtil.getThemeColor(
                                    fragment.activity
                                )
                            ), start,
                            end,
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE
                        )
                        finalString = spannableLink
                    }
                    // The dialog cannot be cancelled, so it closes only through accept or decline,
                    // and each of these forwards the broadcast's lang.
                    DialogUtils.showAlertDialog(
                        fragment.activity,
                        fragment.getString(R.string.translation_consent_title),
                        finalString ?: mainMessage,
                        fragment.getString(R.string.translation_consent_accept),
                        { dialog, which -> onTranslateAccepted(lang, dialog, which) },
                        null,
                        fragment.getString(R.string.translation_consent_decline),
                        { dialog, which -> onTranslateDeclined(lang, dialog, which) },
                        ColorUtil.getAttributeColor(
                            fragment.activity, R.attr.dialog_negative_button_color
                        ),
                        isCancelable = false
                    )
                }
            } else {
                // For a broadcast about another chat, only "offlinecase" acts, replacing the
                // fragment's chat with the stored one for chid.
                if (intent.hasExtra("offlinecase")) {
                    fragment.updateChat(LiveChatUtil.getChat(chid))
                    fragment.refreshChatState()
                }
            }
        } else if (ValueUtils.isNotNull(message) && message.equals(
                "refreshchatlist", ignoreCase = true
            )
        ) {
            // The view is reset before it is refreshed, so the refresh starts from a cleared view.
            fragment.resetChatView()
            fragment.refreshChatView()
        } else if (message.equals("appstatus", ignoreCase = true)) {
            fragment.onAppStatusChanged()
        } else if (message == "triggered_chat") {
            val botId = intent.getStringExtra("bot_id")
            val botName = intent.getStringExtra("bot_name")
            val isIntelligentTrigger =
                intent.getBooleanExtra("is_intelligent_trigger", false)
            LiveChatUtil.log(
                "AnnonId 1 ChatFragment received " + botId + " " + WaitingChatsStore.get(
                    fragment.acknowledgementKey
                ) + " " + intent.getBooleanExtra("has_to_wait", false)
            )
            // When the chat is not ready yet, the bot details are stored under the fragment's
            // acknowledgementKey. A later broadcast without an acknowledgement key reads them back
            // below.
            if (intent.getBooleanExtra("has_to_wait", false)) {
                WaitingChatsStore.add(
                    fragment.acknowledgementKey,
                    WaitingChatDetails(
                        botId,
                        botName,
                        isIntelligentTrigger
                    )
                )
                fragment.awaitChatReady()
                return
            }
            // A forced load acknowledges the key from the intent at once and skips the
            // waiting-store checks.
            if (intent.getBooleanExtra(
                    "must_force_load_triggered_chat", false
                )
            ) {
                fragment.handleAcknowledgement(
                    intent.getStringExtra("acknowledgement_key")
                )
                return
            }
            val acknowledgementKey = intent.getStringExtra("acknowledgement_key")
            // With no key in the intent, the stored waiting entry decides. A matching bot id, or
            // any intelligent trigger, removes the entry, acknowledges with the fragment's own
            // key, cancels the pending job and re-enables input.
            if (acknowledgementKey.isNullOrEmpty()) {
                val details = WaitingChatsStore.get(fragment.acknowledgementKey)
                if (details?.botId == botId || isIntelligentTrigger) {
                    WaitingChatsStore.remove(fragment.acknowledgementKey)
                    fragment.handleAcknowledgement(fragment.acknowledgementKey)
                    fragment.pendingJob?.cancel()
                    fragment.chatViewHolder.messageInput?.isEnabled = true
                    fragment.chatViewHolder.inputLayout.alpha = 1f
                }
                return
            }
            fragment.handleAcknowledgement(
                intent.getStringExtra("acknowledgement_key")
            )
        } else if (message.equals("validate_conversation_for_deletion", ignoreCase = true)) {
            // Launched in the fragment's lifecycleScope and not awaited, so this method returns
            // before the dialog coroutine finishes.
            fragment.lifecycleScope.launch(block = ShowEndChatDialogCoroutine(fragment))
        } else if (fragment.currentChat?.status == SalesIQChat.STATUS_CLOSED) {
            // The remaining events are ignored for a chat in status 4
        } else if (message.equals("closeui", ignoreCase = true)) {
            // Reached only when the chat is not closed, since the status guard sits after the
            // refresh, list, app status, trigger and deletion branches. Any throwable from
            // finishing the activity is logged and not rethrown.
            try {
                fragment.activity?.finish()
            } catch (e: Throwable) {
                LiveChatUtil.log(e)
            }
        } else if (message.equals("checkandshareScreenshot", ignoreCase = true)) {
            fragment.checkAndShareScreenshot()
        } else if (message.equals("setTitle", ignoreCase = true)) {
            fragment.updateTitle()
        } else if (message.equals("chattimerstart", ignoreCase = true)) {
            // Extras arrive as strings and are converted through ValueUtils before the end chat
            // timer starts.
            val endTimerStart = ValueUtils.toLong(
                intent.getStringExtra("endtimerstart")
            )
            val endTimerEnd = ValueUtils.toInt(intent.getStringExtra("endtimertime"))
            val chidbroadcast = intent.getStringExtra("chid")
            fragment.startEndChatTimer(endTimerStart, endTimerEnd)
            // This local intent shadows the received one and asks every "receivelivechat" receiver
            // to run a refreshchat for the same chid.
            val intent = Intent("receivelivechat")
            intent.putExtra("message", "refreshchat")
            intent.putExtra("chid", chidbroadcast)
            val applicationManager = ZohoLiveChat.getApplicationManager()
            if (applicationManager != null) {
                applicationManager.application?.let { LocalBroadcastManager.getInstance(it).sendBroadcast(intent) }
            }
        } else if (message.equals("endchattimer", ignoreCase = true)) {
            // The broadcast applies when chat_id matches activeChatId or acknowledgement_key
            // matches acknowledgementKey.
            if ((fragment.activeChatId != null && fragment.activeChatId == intent.getStringExtra(
                    "chat_id"
                ) || (fragment.acknowledgementKey != null) && fragment.acknowledgementKey == intent.getStringExtra(
                    "acknowledgement_key"
                ))
            ) {
                fragment.chatViewHolder.endChatTimerLayout.visibility = View.GONE
                fragment.endChatTimer?.cancel()
                // A matching non-empty activeChatId loads through LoadChatCoroutine. Otherwise the
                // chat is looked up by treating acknowledgement_key as a conversation id, and
                // ResolveChatCoroutine's result then replaces it.
                val chat: SalesIQChat? = if (!fragment.activeChatId.isNullOrEmpty(
                    ) && fragment.activeChatId == intent.getStringExtra(
                        "chat_id"
                    )
                ) withContext(Dispatchers.IO, LoadChatCoroutine(fragment)) else LiveChatUtil.getChatFromConvID(
                    intent.getStringExtra("acknowledgement_key")
                )
                fragment.updateChat(chat)
                val resolvedChat = withContext(Dispatchers.IO, ResolveChatCoroutine(fragment))
                fragment.updateChat(resolvedChat)
                if (fragment.currentChat != null) {
                    // The stored end chat timer is ended for the final chat's chid.
                    ChatTimerStore.endChatTimerAsync(fragment.currentChat!!.chid)
                }
                fragment.resetChatView()
            }
        } else if (message.equals("ontyping", ignoreCase = true)) {
            val chidbroadcast = intent.getStringExtra("chid")
            val typing = intent.getBooleanExtra("typing", false)
            // The indicator is tied to rchatid, not chid, and appears only while typing is true
            // and the chat is neither closed nor missed. Every other case clears the subtitle.
            if (ValueUtils.isNotNull(fragment.currentChat) && chidbroadcast != null && chidbroadcast.equals(
                    fragment.currentChat?.rchatid, ignoreCase = true
                ) && typing
            ) {
                if (fragment.currentChat == null || (fragment.currentChat?.status != SalesIQChat.STATUS_CLOSED) &&
                    fragment.currentChat?.status != SalesIQChat.STATUS_MISSED
                ) {
                    fragment.toolbar?.let { ToolbarUtils.setSubtitle(it, R.string.typing_indicator) }
                    return
                }
            }
            fragment.toolbar?.subtitle = null
        } else if (message.equals("wmsconnect", ignoreCase = true)) {
            // Connection state and subtitle are reset first. The offline banner shows when there
            // is no network, and otherwise a Reconnection transcript sync starts.
            fragment.updateConnectionState(false)
            fragment.showConnectionState()
            fragment.actionBar?.subtitle = null
            fragment.resetChatView()
            if (!NetworkState.isConnected()) {
                fragment.chatViewHolder.networkStatusLayout.visibility = View.VISIBLE
            } else {
                fragment.chatViewHolder.networkStatusLayout.visibility = View.GONE
                // Syncing needs a visitor id or status 7, and whether the status is 7 is also
                // passed to the sync as a flag.
                if (ValueUtils.isNotNull(fragment.currentChat?.visitorid) || fragment.currentChat?.status == 7) {
                    fragment.chatViewModel.syncMessagesTranscript(
                        fragment.currentChat!!.convID,
                        fragment.currentChat!!.visitorid,
                        fragment.currentChat!!.chid,
                        fragment.currentChat!!.rchatid,
                        null,
                        null,
                        null,
                        fragment.currentChat?.status == 7,
                        false,
                        SyncMessagesTranscript.SyncType.Reconnection
                    )
                }
                // With no messages in the state flow yet, nothing is redrawn.
                val messages =
                    fragment.chatViewModel.messagesStateFlow.value
                if (messages == null) {
                    return
                }
                fragment.updateMessages(messages)
            }
        } else if (message.equals("networkstatus", ignoreCase = true)) {
            // Unlike wmsconnect, this refreshes instead of resetting. Its sync passes true in the
            // flag after the status flag until the initial transcript call has completed.
            fragment.refreshChatView()
            if (!NetworkState.isConnected()) {
                fragment.chatViewHolder.networkStatusLayout.visibility = View.VISIBLE
            } else {
                fragment.chatViewHolder.networkStatusLayout.visibility = View.GONE
                if (ValueUtils.isNotNull(fragment.currentChat?.visitorid) || fragment.currentChat?.status == 7) {
                    fragment.chatViewModel.syncMessagesTranscript(
                        fragment.currentChat?.convID,
                        fragment.currentChat?.visitorid,
                        fragment.currentChat!!.chid,
                        fragment.currentChat?.rchatid,
                        null,
                        null,
                        null,
                        fragment.currentChat?.status == 7,
                        !fragment.chatViewModel.isInitialTranscriptCallCompleted(),
                        SyncMessagesTranscript.SyncType.Reconnection
                    )
                }
                val messages =
                    fragment.chatViewModel.messagesStateFlow.value
                if (messages == null) {
                    return
                }
                fragment.updateMessages(messages)
            }
        }
    }

    /**
     * Accepting sends a consent request with true only when getGoogleTranslateConsentConfig
     * returns 2, and sends nothing otherwise.
     */
    private fun onTranslateAccepted(
        lang: String?, dialog: DialogInterface, which: Int
    ) {
        if (LiveChatUtil.getGoogleTranslateConsentConfig() == 2) TranslationConsentRequest(
            fragment.currentChat?.visitorid, lang, true
        ).send()
    }

    /**
     * Declining always sends a consent request with false for the current visitor and language.
     */
    private fun onTranslateDeclined(
        lang: String?, dialog: DialogInterface, which: Int
    ) {
        TranslationConsentRequest(fragment.currentChat?.visitorid, lang, false).send()
    }

}
