/*
 * Boolean provider that asks LiveChatUtil whether voice messages are enabled, on every call.
 */
package chat.ui

import com.zoho.livechat.android.utils.LiveChatUtil

/**
 * Voice Message Check
 */
internal class VoiceMessageCheck : () -> Boolean {
    override fun invoke(): Boolean {
        return LiveChatUtil.isVoiceMessageEnabled()
    }
}
