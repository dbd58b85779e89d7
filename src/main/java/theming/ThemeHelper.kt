package theming

import android.app.Activity

object ThemeHelper {
    /** Dynamic colours over the configured theme (material 1.4.0 has no DynamicColors). */
    @JvmStatic
    fun applyDynamicColors(activity: Activity): Unit = TODO("#4")
}
