package com.zoho.livechat.android.modules.messages.ui.viewmodels

import java.io.File

/** An image of a chat as the image viewer pages it: its message id, file, name, time and sender. */
data class ImageItem(
    val imageid: String,
    val file: File?,
    val name: String?,
    val time: Long,
    val title: CharSequence?
)
