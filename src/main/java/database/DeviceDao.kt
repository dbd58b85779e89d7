/*
 * Inserts and reads rows of the devices table. The meta JSON is stored as text and parsed back
 * into a JSONObject on read.
 */
package database

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import device.AppticsDeviceInfo
import org.json.JSONObject

/** The registered device (one row). */
class DeviceDao(private val database: SQLiteDatabase) {

    /** The new row id, or -1. */
    fun insert(installId: String, appId: String, packageName: String, meta: JSONObject): Int {
        val values = ContentValues().apply {
            put("install_id", installId)
            put("app_id", appId)
            put("package_name", packageName)
            put("meta", meta.toString())
        }
        // SQLiteDatabase.insert returns -1 on failure, and toInt keeps -1 unchanged.
        return database.insert("devices", null, values).toInt()
    }

    /** The device of that row, or the first registered one when [rowId] is null. */
    fun get(rowId: Int?): AppticsDeviceInfo? {
        // With no row id there is no filter, and ordering by _id with limit "1" gives the oldest
        // row.
        val selection = if (rowId == null) null else "_id = ?"
        val args = if (rowId == null) null else arrayOf(rowId.toString())
        // use closes the cursor whichever branch returns.
        return database.query("devices", null, selection, args, null, null, "_id", "1").use { cursor ->
            if (!cursor.moveToFirst()) return@use null
            AppticsDeviceInfo(
                rowId = cursor.getInt(cursor.getColumnIndexOrThrow("_id")),
                installId = cursor.getString(cursor.getColumnIndexOrThrow("install_id")),
                appId = cursor.getString(cursor.getColumnIndexOrThrow("app_id")),
                packageName = cursor.getString(cursor.getColumnIndexOrThrow("package_name")),
                meta = JSONObject(cursor.getString(cursor.getColumnIndexOrThrow("meta"))),
            )
        }
    }
}
