/*
 * Gives the host app the current context and the total unread count, read from the activity
 * tracker, the recorded Application and the application store.
 */
package com.zoho.livechat.android

import android.app.Application
import android.content.Context
import chat.upload.ApplicationStoreProvider
import com.zoho.livechat.android.provider.MobilistenInitProvider
import utils.ActivityTracker

object ZohoLiveChat {

    class ApplicationManager(val application: Application?) {
        /** The activity in the foreground, else the application. */
        fun getCurrentContext(): Context? = ActivityTracker.currentActivity() ?: application
    }

    /** Null until the Application has been recorded at process start. */
    fun getApplicationManager(): ApplicationManager? =
        MobilistenInitProvider.application()?.let { ApplicationManager(it) }

    /**
     * Sums unreadCount over every chat in the store: chats with 2 and 3 unread give 5, and no
     * chats give 0.
     */
    object Notifications {
        /** The unread messages of all chats. */
        fun getUnreadCount(): Int = ApplicationStoreProvider().data.value.chats.values.sumOf { it.unreadCount }
    }
}
