/*
 * Holds one process-wide Config that the SDK's screens and loggers read; it is replaced whole
 * rather than edited, since every Config field is a read-only val.
 */
package com.zoho.apptics.core

import java.util.Locale

/** The SDK's configuration, read by the feedback screens and the loggers. */
class AppticsCore {

    /**
     * @param locale the locale of the SDK's screens; null keeps the system's
     * @param themeResId the theme of the SDK's screens and dialogs; 0 keeps the manifest's
     * @param isDynamicColorEnabled whether the screens apply dynamic colours over [themeResId]
     * @param isDebugLogEnabled whether the SDK writes its debug lines to logcat
     */
    class Config(
        val locale: Locale? = null,
        val themeResId: Int = 0,
        val isDynamicColorEnabled: Boolean = false,
        val isDebugLogEnabled: Boolean = false,
    )

    companion object {
        /**
         * Exposes config as a plain static field, so Java code reads AppticsCore.config directly.
         */
        @JvmField
        var config = Config()
    }
}
