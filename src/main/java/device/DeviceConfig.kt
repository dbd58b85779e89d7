/*
 * Reads screen size from the system resources, not from any window.
 */
package device

import android.content.res.Resources

object DeviceConfig {
    /** The display's height in pixels. */
    val screenHeight: Int
        get() = Resources.getSystem().displayMetrics.heightPixels
}
