/*
 * Hands out a new DAO on each call, all sharing the one open SQLiteDatabase.
 */
package database

import android.database.sqlite.SQLiteDatabase

class AppticsDB(private val database: SQLiteDatabase) {

    fun feedbackDao() = FeedbackDao(database)

    fun attachmentDao() = AttachmentDao(database)

    fun deviceDao() = DeviceDao(database)

    fun userDao() = UserDao(database)
}
