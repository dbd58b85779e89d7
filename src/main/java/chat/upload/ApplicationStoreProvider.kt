package chat.upload

import com.zoho.livechat.android.provider.MobilistenInitProvider
import storage.ChatStorage

internal object ApplicationStoreProvider : () -> ChatStorage {
    override fun invoke(): ChatStorage {
        val appContext = MobilistenInitProvider.application()
        // Throws NullPointerException if called before MobilistenInitProvider.application() is set.
        return ChatStorage.getInstance(appContext!!)
    }
}
