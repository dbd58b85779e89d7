/*
 * Boolean provider that asks LiveChatUtil whether file sharing is enabled, on every call.
 */
package chat.ui

import com.zoho.livechat.android.utils.LiveChatUtil

/**
 * File Sharing Check
 */
internal class FileSharingCheck : () -> Boolean {
    override fun invoke(): Boolean {
        return LiveChatUtil.isFileSharingEnabled()
    }
}
