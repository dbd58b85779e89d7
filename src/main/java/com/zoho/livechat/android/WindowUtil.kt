/*
 * Sets a window's display-cutout mode on API 28 and above; on older versions the call leaves the
 * parameters unchanged.
 */
package com.zoho.livechat.android

import android.os.Build
import android.view.WindowManager

object WindowUtil {
    /** How the window lays out around a display cutout (API 28 and above). */
    fun setCutoutMode(params: WindowManager.LayoutParams, mode: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            params.layoutInDisplayCutoutMode = mode
        }
    }
}
