package com.taptap.sdk.components.androidx.webview.jsbridge.data.response

import kotlinx.serialization.Serializable

/**
 * The outcome of saving one image, sent back to the page.
 */
@Serializable
data class ImageSaveStatusData(
    val imageId: String,
    val success: Boolean,
    val savedToAlbum: Boolean,
)
