/*
 * Inserts users and finds them by app user id or by row id, both through one query helper that
 * reads the first matching row.
 */
package database

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import user.AppticsUserInfo

/** The app users feedback was sent for. */
class UserDao(private val database: SQLiteDatabase) {

    /** The new row id, or -1. */
    fun insert(userId: String, email: String, userName: String?): Int {
        val values = ContentValues().apply {
            put("user_id", userId)
            put("email", email)
            put("user_name", userName)
        }
        // user_id is unique, so inserting an id that is already stored makes insert return -1
        // instead of adding a second row.
        return database.insert("users", null, values).toInt()
    }

    fun getByUserId(userId: String): AppticsUserInfo? = get("user_id = ?", userId)

    fun getById(rowId: Int): AppticsUserInfo? = get("_id = ?", rowId.toString())

    /**
     * Returns null when no row matches; user_name may come back null.
     */
    private fun get(selection: String, arg: String): AppticsUserInfo? =
        database.query("users", null, selection, arrayOf(arg), null, null, null).use { cursor ->
            if (!cursor.moveToFirst()) return@use null
            AppticsUserInfo(
                rowId = cursor.getInt(cursor.getColumnIndexOrThrow("_id")),
                userId = cursor.getString(cursor.getColumnIndexOrThrow("user_id")),
                email = cursor.getString(cursor.getColumnIndexOrThrow("email")),
                userName = cursor.getString(cursor.getColumnIndexOrThrow("user_name")),
            )
        }
}
