/*
 * Persists one end-chat timer per chat as a "start:duration" string keyed by chat id; every call
 * is a no-op, and the getter gives null, until the application has been recorded.
 */
package com.zoho.livechat.android.provider

import android.content.Context

/**
 * The end-chat timers the server starts ("chattimerstart"), by chat id: when the timer started and how many
 * seconds it runs. Kept in the app's preferences, so a chat screen opened later resumes the countdown.
 */
object ChatTimerStore {
    private fun preferences() =
        MobilistenInitProvider.application()?.getSharedPreferences("chat_end_timers", Context.MODE_PRIVATE)

    fun setEndChatTimer(chatId: String, startTime: Long, duration: Int) {
        // Overwrites any earlier timer for the chat; for example start 1000 and duration 60 are
        // stored as "1000:60".
        preferences()?.edit()?.putString(chatId, "$startTime:$duration")?.apply()
    }

    /** The start time and duration of the chat's end timer, if one is stored. */
    fun getEndChatTimer(chatId: String): Pair<Long, Int>? =
        preferences()?.getString(chatId, null)?.split(":")?.let { it[0].toLong() to it[1].toInt() }

    /** Forgets the chat's end timer; the preferences are written off the main thread. */
    fun endChatTimerAsync(chatId: String) {
        preferences()?.edit()?.remove(chatId)?.apply()
    }
}
