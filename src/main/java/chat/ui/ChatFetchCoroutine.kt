package chat.ui

import com.zoho.livechat.android.utils.LiveChatUtil

/**
 * Fetches the chat for this fragment's chat id.
 */
internal suspend fun ChatFragment.fetchChat() = LiveChatUtil.getChat(chatId)
