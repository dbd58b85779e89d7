/*
 * Builds the feedback view model around the action it was given.
 */
package viewmodels

import action.AppticsFeedbackAction
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zoho.apptics.feedback.ui.AppticsFeedbackViewModel

class ViewModelFactory(private val action: AppticsFeedbackAction) : ViewModelProvider.Factory {
    /**
     * modelClass is never read: every call builds a new AppticsFeedbackViewModel with the same
     * action.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = AppticsFeedbackViewModel(action) as T
}
