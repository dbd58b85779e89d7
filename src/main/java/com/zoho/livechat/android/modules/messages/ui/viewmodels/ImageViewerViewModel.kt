/*
 * Builds one chat's image viewer pages off the main thread and publishes them through images;
 * observers see an empty list until loadImages has finished.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import chat.upload.ApplicationStoreProvider
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ImageViewerViewModel : ViewModel() {
    private val imagesMutableStateFlow = MutableStateFlow<List<ImageItem>>(emptyList())
    val images: StateFlow<List<ImageItem>> = imagesMutableStateFlow.asStateFlow()

    /** The chat's image messages whose file is on this device, oldest first. */
    fun loadImages(chatId: String) {
        // Runs on the IO dispatcher because the filter checks the disk for each attachment's file.
        viewModelScope.launch(Dispatchers.IO) {
            // Reads the store once per call, so later messages need another call; images with no
            // server time sort first and show time 0.
            imagesMutableStateFlow.value = ApplicationStoreProvider().data.value.messages[chatId].orEmpty()
                .filter { it.type == Message.Type.Image && it.attachment?.path?.let { path -> File(path).exists() } == true }
                .sortedBy { it.serverTime }
                .map { ImageItem(it.id, File(it.attachment!!.path!!), it.attachment.file_name, it.serverTime ?: 0L, it.senderName) }
        }
    }
}
