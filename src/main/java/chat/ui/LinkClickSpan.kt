package chat.ui

import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.zoho.livechat.android.utils.ColorUtil
import com.zoho.livechat.android.utils.LiveChatUtil
import extensions.Utils

class LinkClickSpan internal constructor(
    private val url: String,
    private val fragment: ChatFragment
) : ClickableSpan() {

    override fun onClick(textView: View) {
        LiveChatUtil.openUrl(url)
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.color = if (Utils.isAttached(fragment.context)) ColorUtil.getThemeColor(fragment.context) else Color.BLACK
        ds.isUnderlineText = true
    }
}
