/*
 * Holds the feedback module's shared config and its shake-detection stack in a companion object,
 * so every caller sees one instance. registerShakeObserver must run before shakeSensorRegistrar is
 * read, and each call swaps in a new registrar and observer.
 */
package feedbackinit

import app.feedback.ShakeDetector
import app.feedback.ShakeLifecycleObserver
import app.feedback.ShakeSensorRegistrar
import com.zoho.apptics.core.AppticsModule
import com.zoho.apptics.feedback.AppticsFeedbackModuleImpl
import modules.ModuleConfig

/** The feedback module's parts: its config and the shake stack. */
class FeedbackComponents {

    companion object {
        val moduleConfig = ModuleConfig()

        /**
         * Lateinit: reading it before the first registerShakeObserver call throws
         * UninitializedPropertyAccessException.
         */
        lateinit var shakeSensorRegistrar: ShakeSensorRegistrar
            private set

        private var shakeObserver: ShakeLifecycleObserver? = null

        /** The shake sensor (of the app context CoreManager's init set) listens while the app is in the foreground. */
        fun registerShakeObserver() {
            // The previous observer is removed first, so only one listener stays registered when
            // this is called again.
            shakeObserver?.let { AppticsModule.removeActivityLifecycleListener(it) }
            shakeSensorRegistrar = ShakeSensorRegistrar(AppticsFeedbackModuleImpl.INSTANCE.appContext, ShakeDetector())
            shakeObserver = ShakeLifecycleObserver(shakeSensorRegistrar).also { AppticsModule.addActivityLifecycleListener(it) }
        }
    }
}
