/*
 * Reads the wall-clock time in milliseconds since the epoch.
 */
package timing

object TimeUtil {
    fun getCurrentTime(): Long = System.currentTimeMillis()
}
