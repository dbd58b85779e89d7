/*
 * Holds one MessagesRepository and a set of use cases as process-wide singletons. The repository
 * is created when the object is first touched. Each use case is built by its LazyProvider the
 * first time it is read, and every later read returns that same instance.
 */
package chat.upload

import messagesrepository.MessagesRepository

/** The chat.upload side's use cases, each built on first use over one messages repository. */
internal object ChatController {
	/**
	 * Created eagerly with the object, unlike the lazy properties below.
	 */
	val repository = MessagesRepository()

	/**
	 * lazy without a mode is synchronized, so concurrent first reads from different threads still
	 * build only one instance.
	 */
	val chatService by lazy(LazyProviderSendMessage)
	val uploadAttachment by lazy(LazyProviderUploadAttachment)
	val resendMessage by lazy(LazyProviderResendMessage)
	val cancelUpload by lazy(LazyProviderCancelUpload)
	val getMessages by lazy(LazyProviderGetMessages)
	val getMessage by lazy(LazyProviderGetMessage)
	val getLastMessage by lazy(LazyProviderGetLastMessage)
	val saveMessage by lazy(LazyProviderSaveMessage)
	val saveMessages by lazy(LazyProviderSaveMessages)
	val syncMessages by lazy(LazyProviderSyncMessages)
	val updateMessage by lazy(LazyProviderUpdateMessage)
	val updateMessageStatus by lazy(LazyProviderUpdateMessageStatus)
	val markMessagesRead by lazy(LazyProviderMarkMessagesRead)
	val deleteMessage by lazy(LazyProviderDeleteMessage)
	val deleteMessages by lazy(LazyProviderDeleteMessages)
	val clearMessages by lazy(LazyProviderClearMessages)
	val getUnreadCount by lazy(LazyProviderGetUnreadCount)
	val getAttachment by lazy(LazyProviderGetAttachment)
	val downloadAttachment by lazy(LazyProviderDownloadAttachment)
	val updateAttachment by lazy(LazyProviderUpdateAttachment)
	val searchMessages by lazy(LazyProviderSearchMessages)
}
