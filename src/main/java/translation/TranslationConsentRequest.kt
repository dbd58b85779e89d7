/*
 * Sends the visitor's translation consent answer without making the caller wait. send returns at
 * once after launching a coroutine in the app-wide scope, which builds a JSON body of the language
 * and the answer and posts it for the visitor. A failure is logged and nothing is retried.
 */
package translation

import app.request.ResponseFetcher
import com.zoho.livechat.android.utils.LiveChatUtil
import json.JsonUtil
import kotlinx.coroutines.launch
import scopes.AppScopeProvider

/** The visitor's answer to the consent asked before messages are machine-translated for [lang]. */
class TranslationConsentRequest(
    private val visitorId: String?,
    private val lang: String?,
    private val accepted: Boolean
) {
    /** Sends the answer to the chat server in the background (nothing without a visitor id). */
    fun send() {
        // Without a visitor id the call returns before anything is launched, and nothing is
        // logged.
        val id = visitorId ?: return
        // The app scope outlives the screen, so the request still completes after the screen that
        // asked for it is gone.
        AppScopeProvider.appScope.launch {
            val params = JsonUtil.getGson().toJson(mapOf("lang" to lang, "accepted" to accepted))
            val response = ResponseFetcher().fetchResponse("chat/visitors/$id/translation_consent", params)
            if (!response.isSuccess) {
                // Falls back to the exception's message when the response has no error.
                LiveChatUtil.log("Translation consent not sent: " + (response.error?.message ?: response.exception?.message))
            }
        }
    }
}
