/*
 * Two kinds of attachment, with no data of their own.
 */
package model

enum class AttachmentKind { Attachment, VoiceNote }
