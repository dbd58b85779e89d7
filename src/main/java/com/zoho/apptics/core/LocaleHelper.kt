/*
 * Wraps contexts so the SDK's screens use the configured locale instead of the system one.
 */
package com.zoho.apptics.core

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration

object LocaleHelper {

    /** A context that carries AppticsCore.config's locale when one is set. */
    fun wrapContext(context: Context): ContextWrapper {
        val locale = AppticsCore.config.locale ?: return ContextWrapper(context)
        // Copies the context's configuration, leaving the original untouched, before setting the
        // locale on the copy.
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(locale)
        return ContextWrapper(context.createConfigurationContext(configuration))
    }
}
