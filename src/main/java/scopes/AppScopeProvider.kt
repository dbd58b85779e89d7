/*
 * A coroutine scope for the whole process on the default dispatcher; its SupervisorJob lets one
 * child fail without cancelling the others.
 */
package scopes

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/** The scope of work that outlives a screen. */
object AppScopeProvider {
    val appScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
}
