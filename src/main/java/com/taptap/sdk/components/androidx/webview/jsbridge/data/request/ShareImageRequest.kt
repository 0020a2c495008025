/*
 * The page's request to share one base64 image, with the extension defaulting to jpg.
 */
package com.taptap.sdk.components.androidx.webview.jsbridge.data.request

import kotlinx.serialization.Serializable

@Serializable
data class ShareImageRequest(
    val base64Image: String? = null,
    val fileExtension: String = "jpg",
)
