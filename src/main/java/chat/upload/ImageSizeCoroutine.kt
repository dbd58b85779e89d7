/*
 * Reports a file's size in bytes, taken from File.length().
 */
package chat.upload

import java.io.File

internal object ImageSizeCoroutine {

	suspend fun invokeTyped(file: File): Long = file.length()
}
