package com.taptap.sdk.components.androidx.webview.jsbridge.data.response

/**
 * A handler's answer; data is what the page receives.
 */
data class JS2NativeResponse(
    val success: Boolean,
    val data: String? = null,
)
