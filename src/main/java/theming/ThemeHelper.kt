/*
 * Lets an activity's theme take the system's wallpaper colours on Android 12 and later.
 */
package theming

import android.app.Activity
import android.os.Build
import com.zenmelin.R

object ThemeHelper {
    /**
     * Dynamic colours over the configured theme. From Android 12 the platform's accent overlay
     * (ThemeOverlay.DeviceDefault.Accent.DayNight) holds the colour the system takes from the wallpaper, and
     * FeedbackThemeOverlay.DynamicColors gives it to the theme's primary, accent and secondary colours. Earlier
     * versions have no wallpaper colours, so the theme keeps its own.
     */
    @JvmStatic
    fun applyDynamicColors(activity: Activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return
        // applyStyle with force true overwrites attributes the theme already has, so the accent
        // overlay goes first and the feedback overlay, applied after it, wins wherever both set
        // the same attribute.
        activity.theme.applyStyle(android.R.style.ThemeOverlay_DeviceDefault_Accent_DayNight, true)
        activity.theme.applyStyle(R.style.FeedbackThemeOverlay_DynamicColors, true)
    }
}
