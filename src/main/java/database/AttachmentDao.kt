/*
 * Reads and writes attachment rows of a feedback row, turning AttachmentEntity fields into columns
 * and back through values and read. A row is found by its own _id for update and delete, or by
 * feedback_row_id for listing and bulk deletes. Upload retries are counted in upload_attempts,
 * which deleteExhaustedByFeedbackId compares with MAX_UPLOAD_ATTEMPTS.
 */
package database

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.zoho.apptics.core.feedback.AttachmentEntity

/** The attachments of the feedback rows, owned through AttachmentEntity.feedbackRowId. */
class AttachmentDao(private val database: SQLiteDatabase) {

    /** Inserts the attachments as new rows (their attachmentRowId is assigned here). */
    fun insertAll(attachments: List<AttachmentEntity>) {
        // The rows are written in one transaction. An exception skips setTransactionSuccessful, so
        // endTransaction rolls back every insert of the batch.
        database.beginTransaction()
        try {
            for (attachment in attachments) database.insert("attachments", null, values(attachment))
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Ordered by _id, so attachments come back in insertion order; an empty list when the feedback
     * has none.
     */
    fun getByFeedbackId(feedbackRowId: Int): List<AttachmentEntity> =
        database.query("attachments", null, "feedback_row_id = ?", arrayOf(feedbackRowId.toString()),
            null, null, "_id").use { cursor ->
            val attachments = ArrayList<AttachmentEntity>()
            while (cursor.moveToNext()) attachments.add(read(cursor))
            attachments
        }

    fun update(attachment: AttachmentEntity) {
        // Rewrites every column from the entity, matched by its attachmentRowId; an id that
        // matches no row changes nothing.
        database.update("attachments", values(attachment), "_id = ?", arrayOf(attachment.attachmentRowId.toString()))
    }

    fun delete(attachment: AttachmentEntity) {
        database.delete("attachments", "_id = ?", arrayOf(attachment.attachmentRowId.toString()))
    }

    fun deleteByFeedbackId(feedbackRowId: Int) {
        database.delete("attachments", "feedback_row_id = ?", arrayOf(feedbackRowId.toString()))
    }

    /** Drops the feedback's attachments whose uploads failed [MAX_UPLOAD_ATTEMPTS] times. */
    fun deleteExhaustedByFeedbackId(feedbackRowId: Int) {
        // Matches upload_attempts >= 3, so an attachment at 3 attempts is removed and one at 2
        // stays for another try.
        database.delete("attachments", "feedback_row_id = ? AND upload_attempts >= ?",
            arrayOf(feedbackRowId.toString(), MAX_UPLOAD_ATTEMPTS.toString()))
    }

    /**
     * _id is left out, so insert lets SQLite assign it and update never changes it.
     */
    private fun values(attachment: AttachmentEntity) = ContentValues().apply {
        put("feedback_row_id", attachment.feedbackRowId)
        put("file_path", attachment.filePath)
        put("upload_attempts", attachment.uploadAttempts)
        put("encrypted", attachment.isDiagnostics)
        put("deleted", attachment.isImage)
        put("uploaded", attachment.isLogFile)
    }

    /**
     * The row id goes into the constructor and the other fields are set afterwards; booleans
     * stored as 0 or 1 read back as != 0.
     */
    private fun read(cursor: Cursor): AttachmentEntity {
        val attachment = AttachmentEntity(cursor.getInt(cursor.getColumnIndexOrThrow("_id")))
        attachment.feedbackRowId = cursor.getInt(cursor.getColumnIndexOrThrow("feedback_row_id"))
        attachment.filePath = cursor.getString(cursor.getColumnIndexOrThrow("file_path"))
        attachment.uploadAttempts = cursor.getInt(cursor.getColumnIndexOrThrow("upload_attempts"))
        attachment.isDiagnostics = cursor.getInt(cursor.getColumnIndexOrThrow("encrypted")) != 0
        attachment.isImage = cursor.getInt(cursor.getColumnIndexOrThrow("deleted")) != 0
        attachment.isLogFile = cursor.getInt(cursor.getColumnIndexOrThrow("uploaded")) != 0
        return attachment
    }

    companion object {
        /**
         * Upload attempts allowed before an attachment is dropped.
         */
        const val MAX_UPLOAD_ATTEMPTS = 3
    }
}
