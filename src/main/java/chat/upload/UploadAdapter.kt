/*
 * Binds every message into one inflated layout, chat_message_row. setMessages replaces the whole
 * list and redraws it, and refresh redraws one row found by its id. Progress updates go through
 * the payload overload of onBindViewHolder, so only the progress bar changes. A full bind sets
 * every view and listener again, because recycled rows keep whatever the previous message left.
 */
package chat.upload

import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RatingBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.zoho.livechat.android.R
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import ol.DateUtil

/**
 * The chat screen's message list (newest first): a row per message with its sender, the message it replies
 * to, its text (through [textFormatter]) or file name, a rating bar for feedback cards, the upload progress,
 * and its time and status. A long press, a tap on the quoted message, on an image or on a rating is handed on.
 */
class UploadAdapter(
	private val textFormatter: (String) -> CharSequence,
	private val onLongClick: (Message) -> Unit,
	private val onQuoteClick: (Message) -> Unit,
	private val onImageClick: (Message) -> Unit,
	private val onRatingClick: (Message) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

	/** The kinds of partial row update: Progress comes as listOf(Progress, messageId, progress). */
	enum class PayloadType { Progress }

	/**
	 * Read only at bind time, so after setChat, rows already drawn show the new attender name once
	 * they are bound again.
	 */
	private var chat: SalesIQChat? = null
	/**
	 * Entries may be null; such rows bind nothing.
	 */
	private var messages: List<Message?> = emptyList()

	private class MessageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
		val bubble: LinearLayout = view.findViewById(R.id.chat_row_bubble)
		val sender: TextView = view.findViewById(R.id.chat_row_sender)
		val quote: TextView = view.findViewById(R.id.chat_row_quote)
		val content: TextView = view.findViewById(R.id.chat_row_content)
		val rating: RatingBar = view.findViewById(R.id.chat_row_rating)
		val progress: ProgressBar = view.findViewById(R.id.chat_row_progress)
		val meta: TextView = view.findViewById(R.id.chat_row_meta)
	}

	/** The chat the messages belong to (its operator names rows that carry no sender name). */
	fun setChat(chat: SalesIQChat?) {
		this.chat = chat
	}

	fun setMessages(messages: List<Message?>) {
		this.messages = messages
		notifyDataSetChanged()
	}

	/**
	 * Null when position is out of range, instead of throwing.
	 */
	fun getMessage(position: Int): Message? = messages.getOrNull(position)

	/** The row of the message, or -1. */
	fun getPositionForMessage(messageId: String): Int = messages.indexOfFirst { it?.id == messageId }

	/** Redraws the row of the message, if it is listed. */
	fun refresh(messageId: String?) {
		// A null id and an id that is not in the list both give -1, and nothing is redrawn.
		val position = messageId?.let { getPositionForMessage(it) } ?: -1
		if (position != -1) notifyItemChanged(position)
	}

	override fun getItemCount(): Int = messages.size

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
		MessageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.chat_message_row, parent, false))

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
		// Only the most recent payload is applied; earlier queued ones are ignored.
		val payload = payloads.lastOrNull() as? List<*>
		if (payload?.firstOrNull() == PayloadType.Progress) {
			(holder as MessageViewHolder).progress.visibility = View.VISIBLE
			// The progress is element 2 of the payload list, as PayloadType describes; anything
			// but an Int there throws ClassCastException.
			holder.progress.progress = payload[2] as Int
		} else {
			// Any other payload, or none at all, falls back to a full bind.
			onBindViewHolder(holder, position)
		}
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		val message = messages[position] ?: return
		val row = holder as MessageViewHolder
		val context = row.itemView.context
		// Any message not from an operator counts as the visitor's own: aligned to the end, drawn
		// in the visitor bubble, with no sender name and with its status shown.
		val own = !message.fromOperator
		(row.bubble.layoutParams as FrameLayout.LayoutParams).gravity = if (own) Gravity.END else Gravity.START
		row.bubble.setBackgroundResource(if (own) R.drawable.chat_bubble_visitor else R.drawable.chat_bubble_operator)
		// Operator rows take the message's sender name, else the chat's attender name; when both
		// are null the next line hides the sender view.
		row.sender.text = if (own) null else message.senderName ?: chat?.attenderName
		row.sender.visibility = if (row.sender.text.isNullOrEmpty()) View.GONE else View.VISIBLE

		val quoted = message.respondedMessage
		row.quote.visibility = if (quoted == null) View.GONE else View.VISIBLE
		// The quote shows the replied message's text, or its attachment's file name when it has no
		// text.
		row.quote.text = quoted?.let { it.content ?: it.attachment?.file_name }
		// The listener is replaced on every bind, so it always refers to this row's message and
		// not a recycled one's.
		row.quote.setOnClickListener { quoted?.let(onQuoteClick) }

		// Image, video, audio and file messages show a file name instead of text: the
		// attachment's, else the one in extras.
		val isFile = message.type == Message.Type.Image || message.type == Message.Type.Video ||
			message.type == Message.Type.Audio || message.type == Message.Type.File
		// Other messages show content, else comment, through textFormatter; with neither, the view
		// is cleared.
		row.content.text = if (isFile) {
			message.attachment?.file_name ?: message.extras?.file_name
		} else {
			(message.content ?: message.comment)?.let(textFormatter)
		}
		// Without a movement method, spans from textFormatter such as links would not receive
		// taps.
		row.content.movementMethod = LinkMovementMethod.getInstance()
		// A tap on the content reaches onImageClick only for image messages; other types ignore
		// it.
		row.content.setOnClickListener { if (message.type == Message.Type.Image) onImageClick(message) }
		row.content.setOnLongClickListener { onLongClick(message); true }
		// A long press works the same on the content and on the rest of the row.
		row.itemView.setOnLongClickListener { onLongClick(message); true }

		// The old listener is removed before the rating is set, so restoring a recycled bar's
		// value cannot report a change for the wrong message.
		row.rating.setOnRatingBarChangeListener(null)
		row.rating.visibility = if (message.type == Message.Type.Feedback) View.VISIBLE else View.GONE
		// No attachment or no rating shows 0 stars.
		row.rating.rating = (message.attachment?.rating ?: 0).toFloat()
		row.rating.setOnRatingBarChangeListener { _, rating, fromUser ->
			if (fromUser) {
				// Hands on a copy that carries the new stars, truncated to an Int (3.5 becomes 3),
				// and leaves the listed message unchanged. A message without an attachment gets a
				// fresh Attachment.
				onRatingClick(message.copy(attachment = (message.attachment ?: Message.Attachment()).copy(rating = rating.toInt())))
			}
		}

		// The full bind shows the bar only while uploading; payload updates can show it between
		// full binds.
		row.progress.visibility = if (message.status == Message.Status.Uploading) View.VISIBLE else View.GONE
		row.progress.progress = message.progress ?: 0

		// The when is an expression over every Status, so a new status needs a string here before
		// the code compiles.
		val status = when (message.status) {
			Message.Status.Sending -> R.string.chat_status_sending
			Message.Status.Uploading -> R.string.chat_status_uploading
			Message.Status.Sent -> R.string.chat_status_sent
			Message.Status.Failure -> R.string.chat_status_failed
		}
		// Without a server time, the time is left out.
		val time = message.serverTime?.let { DateUtil.formatTime(it) }
		// Absent parts are skipped and the rest are joined with a middle dot, e.g. a sent, edited
		// own message reads time · edited · sent, while an operator's unedited message shows only
		// its time.
		row.meta.text = listOfNotNull(
			time,
			if (message.isEdited) context.getString(R.string.chat_edited) else null,
			if (own) context.getString(status) else null
		).joinToString(" · ")
		// Failed messages take the chat_failure color, all others a fixed color.
		row.meta.setTextColor(
			if (message.status == Message.Status.Failure) ContextCompat.getColor(context, R.color.chat_failure) else 0xFF757575.toInt()
		)
	}
}
