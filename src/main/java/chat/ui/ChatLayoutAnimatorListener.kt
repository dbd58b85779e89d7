/*
 * Finishes a message row's expand animation: when it ends, the layout's fixed height goes back to
 * wrap-content and a new layout pass is requested. The message is then rebound into its holder,
 * and the list scrolls to the latest item only when the row is at index 0.
 */
package chat.ui

import android.animation.Animator
import androidx.constraintlayout.widget.ConstraintLayout
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import holders.ChatViewHolder

class ChatLayoutAnimatorListener(
    private val layout: ConstraintLayout,
    private val index: Int,
    private val chat: ChatFragment,
    private val message: Message,
    private val holder: ChatViewHolder
) : Animator.AnimatorListener {

    override fun onAnimationStart(animator: Animator) {}

    override fun onAnimationEnd(animator: Animator) {
        layout.layoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT
        layout.requestLayout()
        ChatFragment.bindMessageLayout(message, holder)
        if (index == 0) {
            chat.scrollToLatest()
        }
    }

    override fun onAnimationCancel(animator: Animator) {}

    override fun onAnimationRepeat(animator: Animator) {}
}
