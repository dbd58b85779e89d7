package com.zoho.livechat.android.modules.conversations.data.local

/** A triggered bot chat parked until its conversation is ready. */
data class WaitingChatDetails(val botId: String?, val botName: String?, val isIntelligentTrigger: Boolean)
