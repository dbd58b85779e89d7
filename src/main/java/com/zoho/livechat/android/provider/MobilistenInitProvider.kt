/*
 * Captures the Application when the system creates this provider and exposes it through a static
 * accessor that the helper objects read; until onCreate has run, application() gives null.
 */
package com.zoho.livechat.android.provider

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import utils.ActivityTracker

/**
 * Runs at process start (declared in the manifest): records the Application for the chat's code and starts
 * tracking the current activity. It serves no data.
 */
class MobilistenInitProvider : ContentProvider() {

    /**
     * The tracker is registered only when the context yields an Application; returning true
     * reports the provider as loaded either way.
     */
    override fun onCreate(): Boolean {
        (context?.applicationContext as? Application)?.let {
            application = it
            it.registerActivityLifecycleCallbacks(ActivityTracker)
        }
        return true
    }

    /**
     * Every data call is a no-op: null for queries, types and inserts, zero rows for updates and
     * deletes.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0

    companion object {
        private var application: Application? = null

        @JvmStatic
        fun application(): Application? = application
    }
}
