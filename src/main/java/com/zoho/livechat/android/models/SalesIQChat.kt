/*
 * Holds one stored chat with a default for every field but chid, so a chat can be built from its
 * id alone.
 */
package com.zoho.livechat.android.models

/**
 * A chat as the local store keeps it: [chid] is its id on this device, [convID] its conversation id (the
 * acknowledgement key it was started with), [rchatid] the server's chat id, [status] one of the STATUS_
 * values. [waitingTimerStartTime] is when the server queued it (0 unless it is waiting); [queuePosition] its
 * place in the department's queue (0 when there is none to show).
 */
data class SalesIQChat(
    val chid: String,
    val convID: String? = null,
    val visitorid: String? = null,
    val rchatid: String? = null,
    val status: Int = 0,
    val waitingTimerStartTime: Long = 0,
    val queuePosition: Int = 0,
    val departmentName: String? = null,
    val attenderName: String? = null,
    val unreadCount: Int = 0,
    val isBot: Boolean = false,
    val triggered: Boolean = false
) {
    /**
     * A position of 0, the default, hides the queue; 1 or more is shown.
     */
    fun canShowQueue(): Boolean = queuePosition > 0

    fun isTriggeredChat(): Boolean = triggered

    companion object {
        /**
         * Status codes kept in status; the default 0 matches none of them.
         */
        const val STATUS_WAITING = 1
        const val STATUS_OPEN = 2
        const val STATUS_MISSED = 3
        const val STATUS_CLOSED = 4
        const val STATUS_TRIGGERED = 5
    }
}
