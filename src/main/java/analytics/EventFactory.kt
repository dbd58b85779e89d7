/*
 * Turns a name and a category into a PredefinedEvent only when the pair matches one of its fixed
 * sets, comparing in lower case.
 */
package analytics

/** Makes the SDK's predefined events, known by category and "ap_" name (in any case). */
object EventFactory {

    private val predefinedEvents = mapOf(
        "user" to setOf("ap_login", "ap_logout", "ap_sign_up"),
        "engagement" to setOf("ap_search", "ap_share", "ap_tutorial_complete"),
        "commerce" to setOf("ap_add_to_cart", "ap_checkout", "ap_purchase"),
    )

    /** The predefined event of that name in that category; null when there is none. */
    fun createEvent(eventName: String, category: String?): PredefinedEvent? {
        // Both are lowercased, so ("AP_Login", "User") gives PredefinedEvent("ap_login", "user");
        // a null category or an unlisted name gives null.
        val name = eventName.lowercase()
        val group = category?.lowercase() ?: return null
        return if (predefinedEvents[group]?.contains(name) == true) PredefinedEvent(name, group) else null
    }
}
