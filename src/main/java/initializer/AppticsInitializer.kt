/*
 * Lets code without an Application object check whether the core is set up and start it, by
 * handing the context's application context to CoreManager.
 */
package initializer

import android.app.Application
import android.content.Context
import core.CoreManager

/** Starts the SDK from a bare context (e.g. a worker in a fresh process), through CoreManager's init. */
object AppticsInitializer {

    fun isInitialized(): Boolean = CoreManager.isInitialized

    fun initialize(context: Context) {
        CoreManager.initWithApplication(context.applicationContext as Application)
    }
}
