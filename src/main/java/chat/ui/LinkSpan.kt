package chat.ui

import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.zoho.livechat.android.utils.ColorUtil
import com.zoho.livechat.android.utils.LiveChatUtil

/**
 * Uses the theme colour from ColorUtil while attached; falls back to black when the fragment has no context.
 */
class LinkSpan(private val url: String,private val parent: ChatFragment) : ClickableSpan() {

    override fun onClick(widget: View) {
        LiveChatUtil.openUrl(url)
    }


    override fun updateDrawState(drawState: TextPaint) {
        super.updateDrawState(drawState)
        drawState.color = parent.context?.let { ColorUtil.getThemeColor(it) } ?: Color.BLACK
        drawState.isUnderlineText = true
    }
}
