/*
 * Builds and shows an alert in one call, adding optional buttons and colours and making the
 * message's links clickable.
 */
package dialogs

import android.content.Context
import android.content.DialogInterface
import android.text.method.LinkMovementMethod
import android.widget.TextView
import androidx.appcompat.app.AlertDialog

object DialogUtils {
    /**
     * Shows an alert with the given texts; a button appears only with its text, in its colour when one is
     * given. Links in the message are clickable. Returns null when there is no context.
     */
    fun showAlertDialog(
        context: Context?,
        title: String?,
        message: CharSequence?,
        positiveButtonText: String? = null,
        positiveListener: DialogInterface.OnClickListener? = null,
        positiveButtonColor: Int? = null,
        negativeButtonText: String? = null,
        negativeListener: DialogInterface.OnClickListener? = null,
        negativeButtonColor: Int? = null,
        isCancelable: Boolean = true
    ): AlertDialog? {
        // Without a context nothing is shown, and null tells the caller so.
        context ?: return null
        val builder = AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(isCancelable)
        // Without button text no button is added, and that button's listener is ignored.
        positiveButtonText?.let { builder.setPositiveButton(it, positiveListener) }
        negativeButtonText?.let { builder.setNegativeButton(it, negativeListener) }
        val dialog = builder.show()
        // Colours are set after show, because AlertDialog creates its buttons only when shown;
        // getButton may be null for a button that was not added.
        positiveButtonColor?.let { dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.setTextColor(it) }
        negativeButtonColor?.let { dialog.getButton(DialogInterface.BUTTON_NEGATIVE)?.setTextColor(it) }
        // The message view exists only after show, so LinkMovementMethod is attached here to make
        // links in a spanned message respond to taps.
        dialog.findViewById<TextView>(android.R.id.message)?.movementMethod = LinkMovementMethod.getInstance()
        return dialog
    }
}
