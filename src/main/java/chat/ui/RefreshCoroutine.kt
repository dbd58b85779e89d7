/*
 * Asks the message adapter to refresh using the view holder's message id.
 */
package chat.ui

internal suspend fun ChatFragment.refresh(){
    this.messageAdapter.refresh(chatViewHolder.messageId)
}
