/*
 * Shared helpers: a millisecond clock and a way to run database work on the IO dispatcher.
 */
package com.zoho.apptics.core

import android.content.Context
import database.AppticsDB
import database.AppticsDatabaseProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object AppticsUtils {

    /** Now, in ms. */
    @JvmStatic
    fun timeStamp(): Long = System.currentTimeMillis()

    /** Runs [block] on the feedback database off the main thread; null when the database can't be opened. */
    suspend fun <T> withDb(provider: AppticsDatabaseProvider, block: (AppticsDB) -> T): T? =
        withContext(Dispatchers.IO) {
            // When database() returns null, block is skipped and the caller gets null; exceptions
            // thrown by block itself propagate to the caller.
            provider.database()?.let(block)
        }

    /**
     * Encodes a value for a request to the backend. The backend's own scheme is not known, so the value is
     * sent as it is (the stand-in server in stubs/ reads it so).
     */
    fun encode(context: Context, text: String): String = text
}
