/*
 * Formats a millisecond time in the device's default locale and time zone.
 */
package ol

import java.text.SimpleDateFormat
import java.util.Locale

object DateUtil {
    /** The time of day, e.g. "4:05 PM". */
    fun formatTime(time: Long): String = SimpleDateFormat("h:mm a", Locale.getDefault()).format(time)
}
