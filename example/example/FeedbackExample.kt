/*
 * Calls the feedback module's non-UI methods in turn and prints the log store and server state
 * after each. Logs and diagnostics go into FeedbackLogStore's shared instance. The feedback is
 * uploaded in the background, so the run polls the stub until it arrives, and the store is cleared
 * at the end for the parts that follow.
 */
package example

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import app.feedback.FeedbackLogStore
import com.facebook.react.bridge.JavaOnlyArray
import com.zenmelin.AppticsFeedbackModule
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** The feedback module's calls without UI: logs, diagnostics, a feedback sent to the server, the anonymous alert. */
object FeedbackExample {

    fun run(run: ExampleRun) {
        println("== Feedback")
        // the device is online (WorkManager's CONNECTED constraint wants a validated network)
        val connectivity = run.host.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        val feedback = run.module<AppticsFeedbackModule>()
        feedback.addLog("App started", "info")
        feedback.addLog("Cache almost full", "warn")
        feedback.addLog("Checkout failed", "error")
        feedback.addLog("Tapped pay", "log")
        feedback.addDiagnosticsInfo("Storage", "free", "2 GB")
        run.show("addLog x4, addDiagnosticsInfo: log lines", FeedbackLogStore.instance.logItems.map { it.text })
        run.show("diagnostics", FeedbackLogStore.instance.diagnosticsItems.map { it.text })

        feedback.sendFeedback("The app froze at checkout", true, true, "guest@example.com", false, JavaOnlyArray())
        // Polls for up to 20 seconds until the first stored feedback has two attachments; unlike
        // waitFor it does not throw on timeout, so the printout then shows whatever did arrive.
        val end = System.currentTimeMillis() + 20_000
        while (run.stub.feedback.feedbacks.firstOrNull()?.attachments?.size != 2 && System.currentTimeMillis() < end) {
            run.settle(100)
        }
        run.show("sendFeedback", "stored, queued and uploaded by WorkManager")
        run.showReceived("/api/v1/feedback.*")

        feedback.disableAnonymousUserAlert()
        run.show("disableAnonymousUserAlert; isAnonymousUserAlertEnabled", feedback.isAnonymousUserAlertEnabled())
        feedback.enableAnonymousUserAlert()
        run.show("enableAnonymousUserAlert; isAnonymousUserAlertEnabled", feedback.isAnonymousUserAlertEnabled())
        // Clears what the calls above added, so the feedback screens part starts with only its own
        // entries.
        feedback.resetLogsAndDiagnostics()
        run.show("resetLogsAndDiagnostics; log lines", FeedbackLogStore.instance.logItems.size)
    }
}
