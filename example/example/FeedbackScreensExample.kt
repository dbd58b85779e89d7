/*
 * Opens the feedback screens the way the module starts them and drives them as a user would. Each
 * module call only records a started intent on the host or the annotator; that intent is read back
 * and built into the real activity with setup(), and the screen is then checked and screenshotted.
 * The bug report path runs from host screen, to annotator with three drawn shapes, to feedback
 * screen with the edited image, so the host content must be set before reportBug captures it.
 */
package example

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import app.feedback.ViewIds
import com.zoho.apptics.feedback.ui.IZAFeedbackActivity
import com.zoho.apptics.feedback.ui.IZAImageAnnotationActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The feedback screens as JavaScript opens them: openFeedback() (the feedback screen with its logs and diagnostics
 * sections) and reportBug() (the screenshot in the annotator, then the feedback screen with the edited image).
 */
object FeedbackScreensExample {

    fun run(run: ExampleRun, feedback: com.zenmelin.AppticsFeedbackModule) {
        println("== Feedback screens")
        // One log and one diagnostics entry give the logs and diagnostics sections something to
        // show.
        feedback.addLog("Opened the cart", "info")
        feedback.addDiagnosticsInfo("Storage", "free", "2 GB")

        feedback.openFeedback()
        val screen = Robolectric.buildActivity(IZAFeedbackActivity::class.java, shadowOf(run.host).nextStartedActivity).setup().get()
        run.settle()
        // The mailLayout view is a Spinner holding the accounts the screen offers.
        val accounts = screen.findViewById<Spinner>(ViewIds.mailLayout)
        run.show("openFeedback: accounts", (0 until accounts.count).map { accounts.getItemAtPosition(it) })
        run.show("logs and diagnostics sections shown", listOf(ViewIds.systemLogsSwitch, ViewIds.diagnosticInfoSwitch)
            .map { screen.findViewById<View>(it).visibility == View.VISIBLE })
        run.screenshot(screen, "feedback")

        // the host's screen holds a card number in a text field: the annotator's smart mask covers it
        run.host.setContentView(LinearLayout(run.host).apply {
            orientation = LinearLayout.VERTICAL
            addView(EditText(run.host).apply { setText("4111 1111 1111 1111") })
            addView(TextView(run.host).apply { text = "Card number above" })
        })
        // Settling lets the new content lay out before reportBug captures the screen.
        run.settle()
        feedback.reportBug()
        val bugReport = shadowOf(run.host).nextStartedActivity
        run.show("reportBug: annotator opened with", bugReport.data)
        val annotator = Robolectric.buildActivity(IZAImageAnnotationActivity::class.java, bugReport).setup().get()
        run.settle()
        // the user picks a tool and drags across the screenshot: an arrow, a rectangle and a pen line
        val canvas = annotator.findViewById<View>(ViewIds.imageAnnotation)
        // Points are fractions of the canvas size, scaled at dispatch: on a 1080x1920 canvas the
        // arrow runs from (216,384) to (648,768).
        for ((tool, from, to) in listOf(
            Triple(ViewIds.annotationArrow, 0.2f to 0.2f, 0.6f to 0.4f),
            Triple(ViewIds.annotationRectangle, 0.15f to 0.55f, 0.85f to 0.75f),
            Triple(ViewIds.annotationPen, 0.2f to 0.85f, 0.8f to 0.85f))) {
            // Selecting the tool first makes the following drag draw that shape.
            annotator.findViewById<View>(tool).performClick()
            val time = SystemClock.uptimeMillis()
            // A down, a single move to the end point and an up make one straight drag.
            for ((action, point) in listOf(MotionEvent.ACTION_DOWN to from, MotionEvent.ACTION_MOVE to to, MotionEvent.ACTION_UP to to)) {
                canvas.dispatchTouchEvent(MotionEvent.obtain(time, time, action, point.first * canvas.width, point.second * canvas.height, 0))
            }
        }
        // Invalidating makes the canvas redraw the strokes before the screenshot draws the window.
        canvas.invalidate()
        run.screenshot(annotator, "bug-report-annotator")

        annotator.findViewById<View>(ViewIds.annotationDone).performClick()
        // Done starts the feedback screen with the edited image's Uri as data and its size in the
        // fileSize extra, read as -1 when absent.
        val withScreenshot = shadowOf(annotator).nextStartedActivity
        run.show("Done: the edited PNG", "${withScreenshot.data} (${withScreenshot.getLongExtra("fileSize", -1)} bytes)")
        val reportScreen = Robolectric.buildActivity(IZAFeedbackActivity::class.java, withScreenshot).setup().get()
        run.settle()
        run.screenshot(reportScreen, "bug-report-feedback")
        // Clears the entries added here so they do not carry into the chat part.
        feedback.resetLogsAndDiagnostics()
    }
}
