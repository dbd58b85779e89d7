/*
 * Binds other names to the message use case classes in messagesusecases. A typealias adds no new
 * type, so code written against either name builds and calls the very same class. Where the two
 * names read differently the target alone decides the behaviour, for example SaveMessageUseCase is
 * SyncMessage and MarkMessagesReadUseCase is ReadMessage.
 */
package usecases

import messagesrepository.MessagesRepository

// The chat.upload providers' names for the message use cases.
typealias GetMessagesUseCase = messagesusecases.GetMessagesUseCase
typealias GetMessageUseCase = messagesusecases.GetMessageUseCase
typealias GetLastMessageUseCase = messagesusecases.GetLastMessage
typealias SendMessageUseCase = messagesusecases.SendMessage
/**
 * Names the same class as SendMessageUseCase, so an attachment upload through this name is the
 * same SendMessage call as any other send.
 */
typealias UploadAttachmentUseCase = messagesusecases.SendMessage
typealias ResendMessageUseCase = messagesusecases.RetrySendingMessageUseCase
typealias DeleteMessageUseCase = messagesusecases.DeleteMessage
/**
 * Targets SyncMessage, a different class from SyncMessagesTranscript, which SyncMessagesUseCase
 * names, so the two sync-sounding names don't share their behaviour.
 */
typealias SaveMessageUseCase = messagesusecases.SyncMessage
typealias SaveMessagesUseCase = messagesusecases.AddMessages
typealias SyncMessagesUseCase = messagesusecases.SyncMessagesTranscript
typealias UpdateMessageStatusUseCase = messagesusecases.UpdateMessageStatus
typealias UpdateMessageUseCase = messagesusecases.UpdateMessageExtras
typealias MarkMessagesReadUseCase = messagesusecases.ReadMessage
typealias CancelUploadUseCase = messagesusecases.CancelMessageTransfer

// Use cases chat.upload provides that nothing calls yet.
class DeleteMessagesUseCase(private val messagesRepository: MessagesRepository)
class ClearMessagesUseCase(private val messagesRepository: MessagesRepository)
class GetUnreadCountUseCase(private val messagesRepository: MessagesRepository)
class GetAttachmentUseCase(private val messagesRepository: MessagesRepository)
class UpdateAttachmentUseCase(private val messagesRepository: MessagesRepository)
class SearchMessagesUseCase(private val messagesRepository: MessagesRepository)

/**
 * A thin call into MessagesRepository.downloadAttachment; invoke carries no operator modifier, so
 * callers must write .invoke(...) rather than calling the object directly.
 */
class DownloadAttachmentUseCase(private val messagesRepository: MessagesRepository) {
    /** Downloads the message's attachment into the app's cache; the message then carries the file's path. */
    suspend fun invoke(chatId: String, messageId: String) = messagesRepository.downloadAttachment(chatId, messageId)
}
