/*
 * Shows the error alert over the activity currently on record, returning what the dialog call
 * returns, or null when no activity is tracked.
 */
package chat.upload

import android.content.Context
import com.zoho.livechat.android.R
import dialogs.DialogUtils
import utils.ActivityTracker

internal object ErrorDialogCoroutine {

	suspend fun invokeTyped(): Any? {
		val context: Context? = ActivityTracker.currentActivity()
		return if(context != null) {
			DialogUtils.showAlertDialog(context, title = context.getString(R.string.error_dialog_title), message = context.getString(R.string.error_dialog_message))
		} else null
	}
}
