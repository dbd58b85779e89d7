/*
 * Holds waiting chat details in memory, keyed by acknowledgement key. A null key is a valid entry,
 * and add with an existing key replaces its details.
 */
package waiting

import com.zoho.livechat.android.modules.conversations.data.local.WaitingChatDetails

/** Triggered bot chats parked until their conversation is ready, by acknowledgement key. */
object WaitingChatsStore {
    private val chats = mutableMapOf<String?, WaitingChatDetails>()

    /**
     * Returns null for a key that was never added or has been removed.
     */
    fun get(key: String?): WaitingChatDetails? = chats[key]

    fun add(key: String?, details: WaitingChatDetails) {
        chats[key] = details
    }

    fun remove(key: String?) {
        chats.remove(key)
    }
}
