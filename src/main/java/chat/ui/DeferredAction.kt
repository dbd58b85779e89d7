package chat.ui

/**
 * An action intended to be executed in the future.
 */
internal class DeferredAction(private val position: Int,private val parent: ChatFragment):()->Unit{
    /**
     * Deletes the position captured at construction, not one read at invocation.
     */
    override fun invoke() {
        parent.deleteMessage(position)
    }
}
