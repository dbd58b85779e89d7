package chat.ui

import com.zoho.livechat.android.modules.messages.domain.entities.Message

class ServerTimeComparator : Comparator<Message?> {
    override fun compare(o1: Message?, o2: Message?): Int {
        // Arguments are reversed, so the newest serverTime sorts first. Null times or messages
        // sort last.
        return compareValues(o2?.serverTime, o1?.serverTime)
    }
}
