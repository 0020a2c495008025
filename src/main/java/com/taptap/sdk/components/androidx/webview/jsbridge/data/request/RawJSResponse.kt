/*
 * Serializable bridge reply pairing a callback id and handler name with optional JSON data.
 */
package com.taptap.sdk.components.androidx.webview.jsbridge.data.request

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class RawJSResponse(
    val callbackId: String,
    val handlerName: String,
    val data: JsonElement? = null
)
