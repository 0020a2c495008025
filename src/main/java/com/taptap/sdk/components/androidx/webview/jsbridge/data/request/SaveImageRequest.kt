package com.taptap.sdk.components.androidx.webview.jsbridge.data.request

import kotlinx.serialization.Serializable

/**
 * One base64 chunk of an image that the page asks to save.
 */
@Serializable
data class SaveImageRequest(
    val imageId: String,
    val chunkIndex: Int,
    val totalChunks: Int,
    val data: String,
    val mimeType: String = "image/png",
    val saveAlbum: Boolean = false,
)
