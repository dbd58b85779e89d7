package feedback

import android.app.Activity
import app.lifecycle.ActivityLifecycleEvent
import app.lifecycle.ActivityLifecycleListener
import com.zoho.apptics.core.AppticsModule
import com.zoho.apptics.feedback.AppticsFeedbackModuleImpl
import core.CoreManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CoreManagerTest {

    @Test
    fun tracksCurrentActivityAndReportsForegroundAndBackgroundOnly() {
        CoreManager.initWithApplication(RuntimeEnvironment.getApplication())
        val events = ArrayList<ActivityLifecycleEvent>()
        val listener = ActivityLifecycleListener { event, _ -> events.add(event) }
        AppticsModule.addActivityLifecycleListener(listener)

        val first = Robolectric.buildActivity(Activity::class.java).setup()
        assertSame(first.get(), AppticsFeedbackModuleImpl.INSTANCE.activity)
        val second = Robolectric.buildActivity(Activity::class.java).setup()
        first.pause().stop()
        assertSame(second.get(), AppticsFeedbackModuleImpl.INSTANCE.activity)
        assertEquals(listOf(ActivityLifecycleEvent.ON_START), events)
        second.pause().stop()
        assertEquals(listOf(ActivityLifecycleEvent.ON_START, ActivityLifecycleEvent.ON_STOP), events)
        AppticsModule.removeActivityLifecycleListener(listener)
    }
}
