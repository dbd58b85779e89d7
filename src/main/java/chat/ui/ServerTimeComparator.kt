package chat.ui

import com.zoho.livechat.android.modules.messages.domain.entities.Message

class ServerTimeComparator: Comparator<Message?> {
    /**
     * Compares two [Message] objects based on their server time, in descending order.
     *
     * Returns a negative integer, zero, or a positive integer as the server time of the first message
     * is greater than, equal to, or less than the server time of the second message, respectively.
     *
     * @param m1 The first [Message] to compare, or null.
     * @param m2 The second [Message] to compare, or null.
     *
     * @return The comparison result as an integer.
     *
     */
    override fun compare(m1: Message?, m2: Message?): Int {
        // Arguments are swapped for descending order; a null message or server time counts as
        // smallest, so it sorts last.
        return compareValues(m2?.serverTime,m1?.serverTime)
    }
}
