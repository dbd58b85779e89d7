/*
 * Toggles system bar visibility and edge-to-edge layout for an activity's window through AndroidX
 * compat helpers; a null activity is ignored.
 */
package ol

import android.app.Activity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

object SystemBarUtil {
    /** Shows or hides the status and navigation bars. */
    fun setBarsVisible(activity: Activity?, visible: Boolean) {
        val window = activity?.window ?: return
        val controller = WindowCompat.getInsetsController(window, window.decorView) ?: return
        if (visible) {
            controller.show(WindowInsetsCompat.Type.systemBars())
        } else {
            controller.hide(WindowInsetsCompat.Type.systemBars())
        }
    }

    /** Lays the content out under the bars (dim) or beside them again. */
    fun setBarsDim(activity: Activity?, dim: Boolean) {
        val window = activity?.window ?: return
        // Dim means the decor no longer fits the system windows, so the app's views must handle
        // the insets themselves.
        WindowCompat.setDecorFitsSystemWindows(window, !dim)
    }
}
