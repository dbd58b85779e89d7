/*
 * Carries a left message's chat id and started flag, the flag readable only through
 * isConversationStarted.
 */
package com.zoho.livechat.android.modules.conversations.domain.entities

/** The server's answer to a message left when nobody answered: the chat, and whether it started after all. */
data class LeaveMessageResponse(val chatId: String?, private val conversationStarted: Boolean) {
    fun isConversationStarted(): Boolean = conversationStarted
}
