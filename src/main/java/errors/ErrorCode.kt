/*
 * Matches a numeric server error code to a named case.
 */
package errors

/** Error codes the chat server sends with a failed start or transfer. */
enum class ErrorCode(val code: Int) {
    NO_ONLINE_USER_IN_DEPARTMENT(1101),
    CHAT_TRANSFER_ALREADY_IN_PROGRESS(1102)
}
