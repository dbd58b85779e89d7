/*
 * Reads the current user id from UserManager on each call and keeps no state of its own.
 */
package accounts

import core.UserManager

object AccountHelper {
    /** The app's current user id (core.UserManager). */
    fun fetchAccountId(): String? = UserManager.currentUser
}
