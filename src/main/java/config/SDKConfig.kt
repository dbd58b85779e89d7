/*
 * Syncing is allowed only once a non-empty app id is set.
 */
package config

/** The chat's configuration from the host app: its app id, without which nothing is synced. */
object SDKConfig {
    @JvmStatic
    var appId: String? = null

    fun canSyncMessages(): Boolean = !appId.isNullOrEmpty()
}
