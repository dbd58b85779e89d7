/*
 * Maps FeedbackEntity to the feedback table and back. insert writes the entity's fields and stores
 * the new _id back into the same object, so a later update or delete of that object finds its row.
 * getById rebuilds an entity from a row.
 */
package database

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.zoho.apptics.core.feedback.FeedbackEntity

/**
 * The feedback rows. A row's id travels in FeedbackEntity.rowId: insert and getById set it, update and delete
 * use it, and OblaLinWorker keys the attachments by it.
 */
class FeedbackDao(private val database: SQLiteDatabase) {

    /** The new row id (also set as the entity's rowId), or null when the insert fails. */
    fun insert(feedback: FeedbackEntity): Long? {
        val rowId = database.insert("feedback", null, values(feedback))
        // -1 means the insert failed, and the entity's rowId is then left untouched.
        if (rowId == -1L) return null
        feedback.rowId = rowId.toInt()
        return rowId
    }

    fun getById(rowId: Int): FeedbackEntity? =
        database.query("feedback", null, "_id = ?", arrayOf(rowId.toString()), null, null, null).use { cursor ->
            if (cursor.moveToFirst()) read(cursor) else null
        }

    fun update(feedback: FeedbackEntity) {
        // Rewrites every column of the row whose _id equals the entity's rowId.
        database.update("feedback", values(feedback), "_id = ?", arrayOf(feedback.rowId.toString()))
    }

    fun delete(feedback: FeedbackEntity) {
        // Delegates to deleteById with the entity's rowId, so both paths remove the same row.
        deleteById(feedback.rowId)
    }

    fun deleteById(rowId: Int) {
        database.delete("feedback", "_id = ?", arrayOf(rowId.toString()))
    }

    /**
     * _id is left out, so insert lets SQLite assign it and update never overwrites it.
     */
    private fun values(feedback: FeedbackEntity) = ContentValues().apply {
        put("device_row_id", feedback.deviceRowId)
        put("user_row_id", feedback.userRowId)
        put("message", feedback.message)
        put("sent_time", feedback.feedId)
        put("log_path", feedback.guestEmail)
        put("attempts", feedback.attempts)
    }

    private fun read(cursor: Cursor): FeedbackEntity {
        // The device and user row ids go into the constructor; the remaining fields are set one by
        // one.
        val feedback = FeedbackEntity(
            cursor.getInt(cursor.getColumnIndexOrThrow("device_row_id")),
            cursor.getInt(cursor.getColumnIndexOrThrow("user_row_id")),
        )
        feedback.rowId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"))
        feedback.message = cursor.getString(cursor.getColumnIndexOrThrow("message"))
        feedback.feedId = cursor.getLong(cursor.getColumnIndexOrThrow("sent_time"))
        feedback.guestEmail = cursor.getString(cursor.getColumnIndexOrThrow("log_path"))
        feedback.attempts = cursor.getInt(cursor.getColumnIndexOrThrow("attempts"))
        return feedback
    }
}
