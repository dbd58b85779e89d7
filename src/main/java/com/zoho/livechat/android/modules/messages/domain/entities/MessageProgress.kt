package com.zoho.livechat.android.modules.messages.domain.entities

/** The transfer progress (percent) of one message's upload. */
data class MessageProgress(val messageId: String, val progress: Int)
