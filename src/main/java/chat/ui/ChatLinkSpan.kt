/*
 * Makes a piece of chat text a link: a tap hands url to LiveChatUtil.openUrl, and when drawn the
 * text is underlined in the theme color taken from the chat fragment's activity.
 */
package chat.ui

import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.zoho.livechat.android.utils.ColorUtil
import com.zoho.livechat.android.utils.LiveChatUtil
import common.ValueUtils

class ChatLinkSpan(private val url: String, private val chat: ChatFragment) : ClickableSpan() {

    override fun onClick(textView: View) {
        LiveChatUtil.openUrl(url)
    }

    override fun updateDrawState(textPaint: TextPaint) {
        // Lets ClickableSpan apply its default link look first, so the color and underline set
        // after it win.
        super.updateDrawState(textPaint)
        // The theme color needs the activity. A detached fragment has none, so the link falls back
        // to black.
        textPaint.color = if (ValueUtils.isNotNull(chat.activity)) {
            ColorUtil.getThemeColor(chat.activity)
        } else {
            Color.BLACK
        }
        textPaint.isUnderlineText = true
    }
}
