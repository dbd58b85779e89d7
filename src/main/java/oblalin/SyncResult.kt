/*
 * Three sync outcomes for callers outside WorkManager.
 */
package oblalin

/** The outcome of OblaLinWorker.performSyncByIdWithRetry. */
enum class SyncResult {
    SUCCESS,
    FAILURE,
    RETRY
}
