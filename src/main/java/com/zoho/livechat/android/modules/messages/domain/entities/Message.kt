/*
 * Models stored chat messages, with nested types for attachments, extras and card answers, plus a
 * lookup over the application store's messages.
 */
package com.zoho.livechat.android.modules.messages.domain.entities

import chat.upload.ApplicationStoreProvider
import model.AttachmentKind

/**
 * A chat message as the local store keeps it. [id] is the client's id, [uniqueID] the server's (empty until
 * the server has the message). A message not yet sent carries its client time as [serverTime], so it sorts
 * as the newest. [progress] is the transfer progress of an upload in flight; it is never stored.
 */
data class Message(
    val id: String,
    val chatId: String,
    val uniqueID: String = "",
    val conversationId: String? = null,
    val type: Type = Type.Text,
    val status: Status = Status.Sending,
    val content: String? = null,
    val comment: String? = null,
    val clientTime: Long? = null,
    val serverTime: Long? = null,
    val fromOperator: Boolean = false,
    val senderName: String? = null,
    val isEdited: Boolean = false,
    val attachment: Attachment? = null,
    val extras: Extras? = null,
    val respondedMessage: Message? = null,
    @Transient val progress: Int? = null
) {
    enum class Type { Text, Question, Image, Video, Audio, File, Feedback }

    /**
     * Sending is the default, so a new message starts there until its status is changed.
     */
    enum class Status { Sending, Uploading, Sent, Failure }

    enum class Position { Top, Bottom }

    /**
     * Every field is nullable with a null default, so any of them may be absent.
     */
    data class Attachment(
        val content_type: String? = null,
        val size: Long? = null,
        val file_name: String? = null,
        val path: String? = null,
        val dimension: Dimension? = null,
        val mimetype: String? = null,
        val file_id: String? = null,
        val rating: Int? = null
    ) {
        data class Dimension(val width: Int, val height: Int)
    }

    /**
     * Local details of a file message, such as its path and duration; chainedMessageIds is what
     * isChainedMessage checks, null or empty meaning not chained.
     */
    data class Extras(
        val path: String? = null,
        val file_name: String? = null,
        val file_size: Long? = null,
        val duration: Long? = null,
        val durationText: String? = null,
        val type: AttachmentKind? = null,
        val chainedMessageIds: List<String>? = null
    )

    /** The visitor's answer to an inline (card) message, sent along with a message. */
    data class RespondedMessage(val messageUId: String? = null, val value: String? = null)

    /** A message sent as part of several sent together (see SendAllMessageAsSingleMessage). */
    fun isChainedMessage(): Boolean = !extras?.chainedMessageIds.isNullOrEmpty()

    /**
     * Scans every chat's message list in the store's current snapshot and returns the first match;
     * an id repeated across chats returns whichever chat comes first, and an empty store gives
     * null.
     */
    object Lookup {
        /** The stored message with this client id, in any chat. */
        suspend fun findById(id: String): Message? =
            ApplicationStoreProvider().data.value.messages.values.firstNotNullOfOrNull { messages ->
                messages.find { it.id == id }
            }
    }
}
