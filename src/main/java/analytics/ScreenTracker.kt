/*
 * Pairs attach and detach calls by screen name and reports each attached span to
 * EventTracker.trackScreen.
 */
package analytics

import com.zoho.apptics.core.AppticsUtils
import java.util.concurrent.ConcurrentHashMap

/** Times the screens JavaScript reports: a screen view is recorded when an attached screen is detached. */
object ScreenTracker {

    private val attachedTimes = ConcurrentHashMap<String, Long>()

    fun attached(screenName: String?) {
        if (screenName != null) attachedTimes[screenName] = AppticsUtils.timeStamp()
    }

    fun detached(screenName: String?) {
        // Removing the start makes each attach count once; a null name, or a detach with no attach
        // before it, records nothing.
        val startTime = screenName?.let { attachedTimes.remove(it) } ?: return
        EventTracker.trackScreen(screenName, startTime, AppticsUtils.timeStamp())
    }
}
