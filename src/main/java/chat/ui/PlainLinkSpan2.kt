package chat.ui

import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.zoho.livechat.android.utils.LiveChatUtil

class PlainLinkSpan2(private val url: String) : ClickableSpan() {

    override fun onClick(textView: View) {
        LiveChatUtil.openUrl(url)
    }

    override fun updateDrawState(textPaint: TextPaint) {
        super.updateDrawState(textPaint)
        // Unlike ChatLinkSpan, the color stays black whatever the theme or fragment state.
        textPaint.color = Color.BLACK
        textPaint.isUnderlineText = true
    }
}
