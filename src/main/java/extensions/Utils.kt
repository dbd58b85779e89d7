/*
 * Null and lifecycle helpers used before touching a context or a number.
 */
package extensions

import android.app.Activity
import android.content.Context

object Utils {
    /** The context is there and, when it is an activity, neither finishing nor destroyed. */
    fun isAttached(context: Context?): Boolean =
        context != null && (context !is Activity || !(context.isFinishing || context.isDestroyed))

    /**
     * Null becomes 0.
     */
    fun orZero(value: Long?): Long = value ?: 0L

    fun orZero(value: Double?): Double = value ?: 0.0

    /** A positive value, else null. */
    fun orNull(value: Long?): Long? = value?.takeIf { it > 0 }
}
