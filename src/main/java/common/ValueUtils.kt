/*
 * Null-tolerant conversions: text is trimmed before parsing, so " 42 " gives 42 and "4.2" gives 0.
 */
package common

object ValueUtils {
    fun isNotNull(value: Any?): Boolean = value != null

    /** The number in the text, or 0 when there is none. */
    fun toLong(value: String?): Long = value?.trim()?.toLongOrNull() ?: 0L

    /** The number in the text, or 0 when there is none. */
    fun toInt(value: String?): Int = value?.trim()?.toIntOrNull() ?: 0
}
