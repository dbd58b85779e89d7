package storage

import com.google.gson.annotations.SerializedName

/** The app's chat settings as the server gives them (AppDataSyncThread keeps them in the store). */
data class AppData(
    @SerializedName("app_id") val appId: String? = null,
    @SerializedName("file_sharing") val fileSharing: Boolean = false,
    @SerializedName("voice_messages") val voiceMessages: Boolean = false,
    @SerializedName("waiting_time") val waitingTime: Int = 0,
    @SerializedName("gdpr_consent") val gdprConsent: Boolean = false,
    @SerializedName("translate_consent_policy_url") val translateConsentPolicyUrl: String? = null,
    @SerializedName("translate_consent_config") val translateConsentConfig: Int = 0,
    @SerializedName("feedback_expiry_time") val feedbackExpiryTime: Long? = null,
    @SerializedName("message_actions") val messageActions: List<String>? = null,
    @SerializedName("flow_messages") val flowMessages: Map<String, String>? = null
)
