/*
 * A process-wide job registry whose concurrent map lets any thread add, remove or cancel entries.
 */
package com.zoho.livechat.android.utils

import kotlinx.coroutines.Job
import java.util.concurrent.ConcurrentHashMap

/** The send jobs of messages with a file, by "<chatId>_<messageId>", so a transfer can be cancelled. */
object UploadJobsHolder {
    val uploadJobs: MutableMap<String, Job> = ConcurrentHashMap()
}
