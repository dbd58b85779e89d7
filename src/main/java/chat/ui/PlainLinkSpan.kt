/*
 * Clickable span that opens its url through LiveChatUtil when tapped and always draws the link
 * black and underlined.
 */
package chat.ui

import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.zoho.livechat.android.utils.LiveChatUtil

class PlainLinkSpan(private val url: String) : ClickableSpan() {

    override fun onClick(widget: View){
        LiveChatUtil.openUrl(url)
    }

    override fun updateDrawState(drawState: TextPaint) {
        // The super call applies the paint's link colour first; the lines below override it.
        super.updateDrawState(drawState)
        drawState.color = Color.BLACK
        drawState.isUnderlineText = true
    }
}
