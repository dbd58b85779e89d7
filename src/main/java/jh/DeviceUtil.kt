/*
 * Reads the status bar height from the system's own resources, so it needs no context.
 */
package jh

import android.content.res.Resources

object DeviceUtil {
    /** The status bar's height in pixels (0 when the system does not say). */
    fun getStatusBarHeight(): Int {
        val resources = Resources.getSystem()
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) resources.getDimensionPixelSize(id) else 0
    }
}
