/*
 * Maps a user key to a stored user row, creating the row the first time a key is seen. Both
 * lookups run inside the database helper's withDb block and return null when no row comes back.
 */
package user

import android.util.Patterns
import com.zoho.apptics.core.AppticsUtils
import database.AppticsDatabaseProvider

/** Keeps a row per app user id that feedback was sent for. */
class AppticsUserManager(private val databaseProvider: AppticsDatabaseProvider) {

    /** The user of that id, added on first use. */
    suspend fun getUserInfo(userKey: String): AppticsUserInfo? =
        AppticsUtils.withDb(databaseProvider) { db ->
            val userDao = db.userDao()
            // Looking up first means repeated calls with one key return the same row instead of
            // inserting another.
            userDao.getByUserId(userKey) ?: run {
                // The key counts as an email only when the whole of it matches the platform's
                // email pattern, for example a plain user name gives "".
                val email = if (Patterns.EMAIL_ADDRESS.matcher(userKey).matches()) userKey else ""
                // The id that insert returns is used to read the new row back.
                userDao.getById(userDao.insert(userKey, email, userKey))
            }
        }

    suspend fun getUserInfo(rowId: Int): AppticsUserInfo? =
        AppticsUtils.withDb(databaseProvider) { db -> db.userDao().getById(rowId) }
}
