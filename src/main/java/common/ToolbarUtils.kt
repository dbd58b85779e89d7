/*
 * Sets a toolbar's subtitle from a string resource.
 */
package common

import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar

object ToolbarUtils {
    fun setSubtitle(toolbar: Toolbar, @StringRes subtitle: Int) {
        toolbar.setSubtitle(subtitle)
    }
}
