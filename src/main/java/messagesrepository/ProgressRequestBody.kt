/*
 * Streams a file into the request in chunks and calls onProgress after each chunk with the
 * percentage written so far.
 */
package messagesrepository

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import java.io.File

/** A file as a request body that reports the percent written as it is sent. */
class ProgressRequestBody(
    private val file: File,
    private val type: MediaType?,
    private val onProgress: (Int) -> Unit
) : RequestBody() {
    override fun contentType(): MediaType? = type

    override fun contentLength(): Long = file.length()

    override fun writeTo(sink: BufferedSink) {
        // The minimum of 1 avoids division by zero. An empty file writes nothing and never
        // reports. Example: a 20000-byte file reports 40, 81, then 100.
        val length = file.length().coerceAtLeast(1)
        var written = 0L
        file.inputStream().use { input ->
            val buffer = ByteArray(8192)
            while (true) {
                val count = input.read(buffer)
                if (count < 0) break
                sink.write(buffer, 0, count)
                written += count
                onProgress((written * 100 / length).toInt())
            }
        }
    }
}
