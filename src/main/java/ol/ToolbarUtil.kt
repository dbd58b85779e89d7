/*
 * Keeps a deprecated wrapper that only sets a toolbar's subtitle.
 */
package ol

import androidx.appcompat.widget.Toolbar

object ToolbarUtil {
    @Deprecated("Set Toolbar.subtitle", ReplaceWith("toolbar.subtitle = subtitle"))
    fun setSubtitle(toolbar: Toolbar, subtitle: CharSequence) {
        toolbar.subtitle = subtitle
    }
}
