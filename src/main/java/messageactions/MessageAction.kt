/*
 * Names the actions that can be applied to a chat message.
 */
package messageactions

enum class MessageAction { Copy, Edit, Reply, Delete, Retry }
