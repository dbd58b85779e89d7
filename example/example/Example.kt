package example

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import config.ServerConfig
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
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
        ServerConfig.baseUrl = stub.url()
        println("== Stand-in server on ${stub.url()}")
        try {
            val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
            val run = ExampleRun(stub, host)
            // each part of the program in turn
            FeedbackExample.run(run)
        } finally {
            stub.stop()
        }
    }
}

/** The host app's activity (a React Native host would be a ReactActivity). */
class HostActivity : AppCompatActivity()

/** What the example's parts share: the server, the host activity, printing and screenshots. */
class ExampleRun(val stub: StubServer, val host: HostActivity) {

    fun show(label: String, value: Any?) = println("$label -> $value")

    /** Runs the main looper until idle, then waits a little for background work (uploads, database). */
    fun settle(millis: Long = 300) {
        repeat(5) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(millis / 5)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Prints the requests the server received on paths matching the regex. */
    fun showReceived(pathRegex: String) {
        for (request in stub.received(pathRegex)) {
            val body = if (request.header("Content-Type")?.startsWith("multipart") == true) {
                request.parts().joinToString { "${it.name}(${it.fileName ?: it.text().take(120)})" }
            } else request.text().take(300)
            println("   server got ${request.method} ${request.path} ${request.query} $body")
        }
    }

    /** Draws the activity's window into target/screens/<name>.png. */
    fun screenshot(activity: Activity, name: String) {
        settle()
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screens/$name.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   screen saved: ${file.path}")
    }
}
