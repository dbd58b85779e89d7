/*
 * Turns a failed SalesIQResult into the error shown to the user. from looks the code up among the
 * module's fixed errors and otherwise wraps the result's own code and message.
 * SomethingWentWrongError reads its text from the app's resources on each access.
 */
package errors

import com.zoho.livechat.android.R
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.provider.MobilistenInitProvider

/** An error of the chat as the user is told of it. */
open class MobilistenError(val code: Int, open val message: String?) {

    enum class Module { Messages, Conversations }

    companion object {
        /** The module's own error for a known code, else an error with the result's code (-1 when unknown). */
        fun from(error: SalesIQResult.Error, module: Module): MobilistenError {
            val known = when (module) {
                Module.Messages -> listOf(MessageIgnoredError, TranscriptIgnoredError)
                Module.Conversations -> listOf(ConversationIgnoredError)
            }
            // For example, Messages with code 1003 gives TranscriptIgnoredError, while
            // Conversations with 1003 gives a new MobilistenError(1003, message).
            return known.find { it.code == error.code } ?: MobilistenError(error.code ?: -1, error.message)
        }
    }
}

object SomethingWentWrongError : MobilistenError(-1, null) {
    /**
     * Null when MobilistenInitProvider has no application.
     */
    override val message: String?
        get() = MobilistenInitProvider.application()?.getString(R.string.chat_error_something_went_wrong)
}

/** A send or retry that was not made: nothing to send, no conversation yet, or not a failed message. */
object MessageIgnoredError : MobilistenError(1001, "message ignored")

/** A leave-a-message on a conversation that is already missed or closed. */
object ConversationIgnoredError : MobilistenError(1002, "conversation ignored")

/** A transcript sync with no conversation to sync. */
object TranscriptIgnoredError : MobilistenError(1003, "transcript sync ignored")
