package com.zoho.livechat.android.models

/** The view of a chat handed to the host app's callbacks and listeners. */
data class VisitorChat(
    val chatId: String,
    val conversationId: String?,
    val visitorId: String?,
    val status: Int,
    val departmentName: String?,
    val attenderName: String?,
    val unreadCount: Int,
    val queuePosition: Int
)
