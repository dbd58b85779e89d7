/*
 * Queues records as JSON arrays, one string per kind, in a private preferences file: add appends,
 * get parses and remove drops from the front. All three synchronize on the object, so an add and a
 * remove cannot both read the old array and lose each other's change.
 */
package core

import android.content.Context
import com.zoho.apptics.core.AppticsModule
import org.json.JSONArray
import org.json.JSONObject

/**
 * The records waiting for upload, by kind ("events", "crashes", "nonfatals", "logs"), kept in the "core_records"
 * preferences until CoreManager.flush has sent them.
 */
internal object PendingRecords {

    val kinds = listOf("events", "crashes", "nonfatals", "logs")

    /**
     * Throws until the init has set AppticsModule.context.
     */
    private fun preferences() = AppticsModule.context?.getSharedPreferences("core_records", Context.MODE_PRIVATE)
        ?: throw IllegalStateException("CoreManager.initWithApplication has not been called")

    @Synchronized
    fun add(kind: String, record: JSONObject) {
        // commit writes synchronously, so the record is on disk before add returns.
        preferences().edit().putString(kind, get(kind).put(record).toString()).commit()
    }

    @Synchronized
    fun get(kind: String): JSONArray = JSONArray(preferences().getString(kind, "[]"))

    /** Removes the first [count] records of [kind]: those a flush sent. */
    @Synchronized
    fun remove(kind: String, count: Int) {
        val records = get(kind)
        val rest = JSONArray()
        // With 5 stored and count 3, indexes 3 and 4 remain; a count at or above the length leaves
        // an empty array.
        for (i in count until records.length()) rest.put(records.get(i))
        preferences().edit().putString(kind, rest.toString()).commit()
    }
}
