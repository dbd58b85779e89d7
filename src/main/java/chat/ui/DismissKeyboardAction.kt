package chat.ui

import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.zoho.livechat.android.utils.LiveChatUtil

internal class DismissKeyboardAction(
    private val editText: EditText?,
    private val dialog: AlertDialog
) : () -> Unit {

    fun dismissDialog() {
        LiveChatUtil.hideKeyboard(editText)
        dialog.dismiss()
    }

    override fun invoke() {
        dismissDialog()
    }
}
