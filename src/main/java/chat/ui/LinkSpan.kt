package chat.ui

import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.m0_2

/**
 * Uses the colour from m0_2 while attached; falls back to black when the fragment has no context.
 */
class LinkSpan(private val url: String,private val parent: ChatFragment) : ClickableSpan() {

    override fun onClick(widget: View) {
        LiveChatUtil.openUrl(url)
    }


    override fun updateDrawState(drawState: TextPaint) {
        super.updateDrawState(drawState)
        drawState.color = parent.context?.let { m0_2.a(it) } ?: Color.BLACK
        drawState.isUnderlineText = true
    }
}
