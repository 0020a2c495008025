package com.taptap.sdk.components.androidx.webview.jsbridge.data.request

import com.taptap.sdk.components.androidx.webview.jsbridge.JSContext

/**
 * One call from the page: its action and its data as a JSON string.
 */
data class JS2NativeRequest(
    val context: JSContext,
    val action: String,
    val data: String,
)
