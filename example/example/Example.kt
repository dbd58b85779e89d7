/*
 * Runs the whole program as one Robolectric test with native graphics, so screens draw into real
 * bitmaps for the PNG files. The test starts the stub server, builds the host activity and a React
 * context around it, creates the package's native modules and calls init on the core module, then
 * hands all of these to each part through ExampleRun. ExampleRun's settle, show, showReceived and
 * screenshot are the shared steps every part uses between its actions.
 */
package example

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.zenmelin.AppticsPackage
import com.zenmelin.AppticsReactModule
import config.ServerConfig
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubserver.StubServer
import java.io.File

/**
 * The start of the program (README): starts the stand-in server, then plays the host app's part. A plain host
 * activity is the React context's current activity; the example calls the modules' methods as JavaScript would,
 * opens the screens the way a host app would, prints what each call returned and what the server received, and
 * saves a PNG of each screen under target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Example {

    @Test
    fun run() {
        val stub = StubServer.start(0)
        // The server's URL goes into ServerConfig before the host or any module exists, so
        // everything built afterwards sees it.
        ServerConfig.baseUrl = stub.url()
        println("== Stand-in server on ${stub.url()}")
        try {
            val hostController = Robolectric.buildActivity(HostActivity::class.java).setup()
            // React Native's part: the host's React context, whose current activity is the host activity, the
            // package's modules, and JavaScript's init() starting the SDK
            val reactContext = ReactApplicationContext(hostController.get().application)
            // onHostResume makes the host the React context's current activity, which the modules
            // use when they open screens or dialogs.
            reactContext.onHostResume(hostController.get())
            val modules = AppticsPackage().createNativeModules(reactContext)
            println("== AppticsPackage modules: ${modules.map { it.name }}")
            // single() demands exactly one core module; its init starts the SDK before any part
            // calls a module.
            modules.filterIsInstance<AppticsReactModule>().single().init()
            val run = ExampleRun(stub, hostController, modules)
            // each part of the program in turn
            FeedbackExample.run(run)
            ReactExample.run(run)
            FeedbackScreensExample.run(run, run.module())
            runChatExample(run)
        } finally {
            // Stopped in finally, so a failing part still shuts the server down.
            stub.stop()
        }
    }
}

/** The host app's activity (a React Native host would be a ReactActivity). */
class HostActivity : AppCompatActivity()

/** What the example's parts share: the server, the host activity, the React Native modules, printing and screenshots. */
class ExampleRun(val stub: StubServer, val hostController: ActivityController<HostActivity>, val modules: List<NativeModule>) {

    val host: HostActivity
        get() = hostController.get()

    /**
     * single() throws when the list holds no module of type T, or more than one.
     */
    inline fun <reified T : NativeModule> module(): T = modules.filterIsInstance<T>().single()

    fun show(label: String, value: Any?) = println("$label -> $value")

    /** Runs the main looper until idle, then waits a little for background work (uploads, database). */
    fun settle(millis: Long = 300) {
        // Five rounds of idling the main looper, each followed by a sleep of millis / 5 (60 ms for
        // the default 300), then a last idle for work posted during the final sleep; below 5 ms
        // the sleeps are 0.
        repeat(5) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(millis / 5)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Prints the requests the server received on paths matching the regex. */
    fun showReceived(pathRegex: String) {
        for (request in stub.received(pathRegex)) {
            // Multipart bodies are shown part by part, as the name with the file name or the first
            // 120 characters of text; other bodies are cut to 300 characters.
            val body = if (request.header("Content-Type")?.startsWith("multipart") == true) {
                request.parts().joinToString { "${it.name}(${it.fileName ?: it.text().take(120)})" }
            } else request.text().take(300)
            println("   server got ${request.method} ${request.path} ${request.query} $body")
        }
    }

    /** Draws the activity's window into target/screens/<name>.png. */
    fun screenshot(activity: Activity, name: String) = screenshot(activity.window.decorView, name)

    /** Draws a window's view (an activity's or a dialog's) into target/screens/<name>.png. */
    fun screenshot(root: View, name: String) {
        // Settles first so pending layout and drawing are done before the view is copied.
        settle()
        // Width and height are raised to at least 1 because Bitmap.createBitmap rejects zero
        // sizes, which a view that was never laid out would have.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory; mkdirs creates target/screens on first
        // use.
        val file = File("target/screens/$name.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   screen saved: ${file.path}")
    }
}
