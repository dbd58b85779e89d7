/*
 * Stores the user id in core_settings; setting null removes the key, so the getter returns null
 * again.
 */
package core

/** The app's current user id, kept in the "core_settings" preferences; null when no user is logged in. */
object UserManager {

    var currentUser: String?
        get() = CoreSettings.preferences().getString("currentUser", null)
        set(value) {
            CoreSettings.preferences().edit().putString("currentUser", value).apply()
        }
}
