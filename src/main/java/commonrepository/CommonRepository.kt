/*
 * Writes app-wide state into the store. Debug records are appended in order, and settings fetched
 * from the server replace the stored ones only when a fetch succeeds with data.
 */
package commonrepository

import android.util.Log
import com.google.gson.JsonElement
import app.request.ResponseFetcher
import chat.upload.ApplicationStoreProvider
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import debuginfo.DebugInfoData
import json.JsonUtil
import storage.AppData

/** What the chat keeps for the app as a whole: its settings from the server and the debug records. */
class CommonRepository {
    private val storage by lazy(ApplicationStoreProvider)

    fun logDebugInfo(data: DebugInfoData): SalesIQResult<Unit> {
        Log.d("LiveChat", "${data.event}: ${data.details}")
        // Appends to a new list copy, so earlier records are kept and readers of the old value are
        // not affected.
        storage.update { it.copy(debugInfo = it.debugInfo + data) }
        return SalesIQResult.success(Unit)
    }

    suspend fun syncAppData(appId: String?): SalesIQResult<AppData> {
        // A missing app id fails before any request is made.
        appId ?: return SalesIQResult.failure(SalesIQResult.Error(message = "no app id"))
        val result = ResponseFetcher().fetchResponse("chat/apps/$appId", "{}").toResult {
            JsonUtil.getGson().fromJson(it.data as JsonElement, AppData::class.java)
        }
        result.data?.let { appData -> storage.update { it.copy(appData = appData) } }
        return result
    }
}
