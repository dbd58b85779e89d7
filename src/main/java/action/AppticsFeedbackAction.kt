/*
 * Plain mutable holder of the feedback screen's accounts, selected account and attachments.
 */
package action

import androidx.lifecycle.MutableLiveData
import attachment.AttachmentInfo

/** The feedback screen's initial state, handed to its view model. */
class AppticsFeedbackAction {
    val accountsList = ArrayList<String>()
    val permittedAccounts: MutableList<String> = ArrayList()
    /**
     * -1 lies outside any list index.
     */
    var selectedAccountPosition = -1
    val attachments = ArrayList<AttachmentInfo>()
    val attachmentTracker = MutableLiveData<Int>()
}
