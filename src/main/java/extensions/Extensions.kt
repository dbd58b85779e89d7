/*
 * Null-safe string checks and a view reset, as extension functions.
 */
package extensions

import android.view.View

/** Not null and not blank. */
fun String?.hasText(): Boolean = !isNullOrBlank()

/** Not null and not empty. */
fun String?.isValid(): Boolean = !isNullOrEmpty()

/** Stops the view's animation and puts it back in place, fully opaque. */
fun View.reset() {
    // Cancelled first so a running animation cannot write its values over the reset ones.
    animate().cancel()
    translationX = 0f
    translationY = 0f
    alpha = 1f
}
