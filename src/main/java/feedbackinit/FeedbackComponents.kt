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

        val shakeSensorRegistrar: ShakeSensorRegistrar by lazy {
            ShakeSensorRegistrar(AppticsFeedbackModuleImpl.INSTANCE.appContext, ShakeDetector())
        }

        /** The shake sensor listens while the app is in the foreground. */
        fun registerShakeObserver() {
            AppticsModule.addActivityLifecycleListener(ShakeLifecycleObserver(shakeSensorRegistrar))
        }
    }
}
