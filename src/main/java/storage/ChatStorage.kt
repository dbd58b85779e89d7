/*
 * Keeps the chat's local data as one immutable Data value in a StateFlow, loaded from
 * chat_store.json when the store is built and rewritten in full by every update. Callers change it
 * only through update, which runs their transform under the object's lock, saves the result and
 * only then publishes it, so collectors of data see each saved state in order. getInstance gives
 * out a single store per files folder and builds a new one when asked for another folder.
 */
package storage

import android.content.Context
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.MessageSyncData
import debuginfo.DebugInfoData
import json.JsonUtil
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import java.io.File

/**
 * The chat's local store: chats (with their unread counts), messages per chat, drafts, transcript sync flags,
 * the chats' last sync times and how far back their transcripts are synced, the visitor id, the app's
 * settings and debug records. It is held as one state and written to a
 * JSON file in the app's files folder on every change.
 */
class ChatStorage private constructor(private val file: File) {

    /**
     * Immutable snapshot: every change makes a new copy through update, and the maps are keyed by
     * chat id where the field is per chat.
     */
    data class Data(
        val chats: Map<String, SalesIQChat> = emptyMap(),
        val messages: Map<String, List<Message>> = emptyMap(),
        val drafts: Map<String, String> = emptyMap(),
        val syncData: Map<String, MessageSyncData> = emptyMap(),
        val syncTimes: Map<String, Long> = emptyMap(),
        val topSyncTimes: Map<String, Long> = emptyMap(),
        val visitorId: String? = null,
        val appData: AppData? = null,
        val debugInfo: List<DebugInfoData> = emptyList()
    )

    /**
     * The file is read in the constructor, on whichever thread first calls getInstance for this
     * folder.
     */
    private val state = MutableStateFlow(load())
    val data: StateFlow<Data> = state.asStateFlow()

    /** Replaces the state with what [transform] makes of it and saves it. */
    @Synchronized
    fun update(transform: (Data) -> Data): Data {
        /**
         * The transform runs inside the lock, so two updates can't both start from the same old
         * state and lose one of the changes.
         */
        val data = transform(state.value)
        /**
         * The JSON is written in full to a sibling .tmp file and only then renamed onto the
         * store's name, rather than being written into the store file in place.
         */
        val temporary = File(file.path + ".tmp")
        temporary.writeText(JsonUtil.getGson().toJson(data))
        temporary.renameTo(file)
        /**
         * Published only after the write; if writeText throws, the exception propagates and the
         * state and its observers keep the old value.
         */
        state.value = data
        return data
    }

    /**
     * A missing file, an unreadable one or malformed JSON gives an empty Data through runCatching,
     * and empty text, for which Gson's fromJson returns null, falls back to Data() too.
     */
    private fun load(): Data = runCatching {
        JsonUtil.getGson().fromJson(file.readText(), Data::class.java)
    }.getOrNull() ?: Data()

    companion object {
        @Volatile
        private var instance: ChatStorage? = null

        /** The store of the context's files folder (one instance per folder). */
        fun getInstance(context: Context): ChatStorage {
            val file = File(context.filesDir, "chat_store.json")
            // Double-checked: the volatile read skips the lock once a store for this file exists;
            // a different files folder replaces the cached store, so going back to the first
            // folder later builds a fresh store and reloads its file.
            return instance?.takeIf { it.file == file } ?: synchronized(this) {
                instance?.takeIf { it.file == file } ?: ChatStorage(file).also { instance = it }
            }
        }
    }
}
