package feedback

import app.feedback.FeedbackLogStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FeedbackLogStoreTest {
    private val store = FeedbackLogStore.instance

    private fun logTexts() = store.logItems.map { it.text }

    @Before
    fun setUp() = store.clearAll()

    @Test
    fun storesLogsDiagnosticsAndLogFileUntilCleared() {
        store.log("booted", 4)
        store.addDiagnostic("Device", "model", "Pixel")
        assertEquals(listOf("I/booted"), logTexts())
        assertEquals(listOf("Device" to true, "model\nPixel" to false), store.diagnosticsItems.map { it.text to it.isHeader })

        val file = File(RuntimeEnvironment.getApplication().cacheDir, "app.log")
        file.writeText("line one\nline two\n")
        store.setLogFile(file)
        assertEquals(listOf("line one", "line two"), logTexts())

        store.clearAll()
        assertFalse(store.hasLogs())
        assertFalse(store.hasDiagnostics())
        assertTrue(file.exists())
    }

    @Test
    fun levelsFollowLogPrioritiesAndOthersAreDropped() {
        for (level in 1..7) store.log("m$level", level)
        assertEquals(listOf("V/m2", "D/m3", "I/m4", "W/m5", "E/m6"), logTexts())
    }

    @Test
    fun capsLinesEntriesAndLogFileSize() {
        for (i in 1..501) store.log("$i", 3)
        assertEquals(500, logTexts().size)
        assertEquals("D/2", logTexts().first())

        for (i in 1..101) store.addDiagnostic("Heading", "k$i", "v")
        val entries = store.diagnosticsItems.drop(1)
        assertEquals(100, entries.size)
        assertEquals("k2\nv", entries.first().text)

        val big = File(RuntimeEnvironment.getApplication().cacheDir, "big.log")
        big.writeBytes(ByteArray(1_000_000))
        store.setLogFile(big)
        assertEquals(500, logTexts().size)
    }
}
