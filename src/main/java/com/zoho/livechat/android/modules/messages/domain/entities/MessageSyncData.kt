package com.zoho.livechat.android.modules.messages.domain.entities

/** Whether every older (top) and every newer (bottom) message of a chat's transcript is in the store. */
data class MessageSyncData(
    val isAllMessagesReceivedFromTop: Boolean = false,
    val isAllMessagesReceivedFromBottom: Boolean = false
)
