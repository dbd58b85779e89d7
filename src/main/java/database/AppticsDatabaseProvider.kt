/*
 * Creates the four feedback tables on first open and hands the database out wrapped in AppticsDB.
 * Rows refer to each other by integer row id: feedback to devices and users, attachments to
 * feedback. No foreign keys are declared, so these links are plain columns that callers fill in.
 */
package database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteOpenHelper
import app.debuglog.DebugLogger

/** The feedback database: feedback rows, their attachments, the registered device and the users. */
class AppticsDatabaseProvider(context: Context) : SQLiteOpenHelper(context, "feedback.db", null, 1) {

    /**
     * SQLiteOpenHelper runs this only when feedback.db does not exist yet, on the first open.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE feedback (_id INTEGER PRIMARY KEY AUTOINCREMENT, device_row_id INTEGER NOT NULL, " +
                "user_row_id INTEGER NOT NULL, message TEXT NOT NULL, sent_time INTEGER NOT NULL, log_path TEXT NOT NULL, " +
                "attempts INTEGER NOT NULL)")
        db.execSQL("CREATE TABLE attachments (_id INTEGER PRIMARY KEY AUTOINCREMENT, feedback_row_id INTEGER NOT NULL, " +
                "file_path TEXT NOT NULL, upload_attempts INTEGER NOT NULL, encrypted INTEGER NOT NULL, " +
                "deleted INTEGER NOT NULL, uploaded INTEGER NOT NULL)")
        db.execSQL("CREATE TABLE devices (_id INTEGER PRIMARY KEY AUTOINCREMENT, install_id TEXT NOT NULL, " +
                "app_id TEXT NOT NULL, package_name TEXT NOT NULL, meta TEXT NOT NULL)")
        // user_id is unique, so there is at most one row per app user id.
        db.execSQL("CREATE TABLE users (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT NOT NULL UNIQUE, " +
                "email TEXT NOT NULL, user_name TEXT)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    /** The database with its DAOs; null when it can't be opened. */
    fun database(): AppticsDB? =
        try {
            // writableDatabase opens or creates the file and throws when it can't. The helper
            // keeps the open database, so later calls reuse it.
            AppticsDB(writableDatabase)
        } catch (e: SQLiteException) {
            DebugLogger.error("AppticsFeedback - The feedback database can't be opened: $e")
            null
        }
}
