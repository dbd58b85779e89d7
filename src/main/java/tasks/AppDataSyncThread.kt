/*
 * Runs the app settings sync on its own thread, blocking that thread until
 * CommonRepository.syncAppData returns.
 */
package tasks

import commonrepository.CommonRepository
import kotlinx.coroutines.runBlocking

/** Fetches the app's chat settings from the server into the store. */
class AppDataSyncThread(private val appId: String?) : Thread() {
    override fun run() {
        runBlocking { CommonRepository().syncAppData(appId) }
    }
}
