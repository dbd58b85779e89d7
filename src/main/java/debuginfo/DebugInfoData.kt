package debuginfo

/** One debug record of the chat (what happened, details, when). */
data class DebugInfoData(val event: String, val details: String? = null, val time: Long = System.currentTimeMillis())
