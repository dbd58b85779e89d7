/*
 * Answers every ViewModel request with an IZAImageAnnotationViewModel built on the given
 * BitmapProvider; modelClass is ignored, so callers must ask for that type.
 */
package app.annotation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zoho.apptics.feedback.annotation.IZAImageAnnotationViewModel

class ViewModelFactory(private val bitmapProvider: BitmapProvider) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = IZAImageAnnotationViewModel(bitmapProvider) as T
}
