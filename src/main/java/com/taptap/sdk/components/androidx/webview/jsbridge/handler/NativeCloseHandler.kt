/*
 * Handles a close request from JS by reading an optional status flag from the request's JSON data,
 * passing it to the callback on the main thread, and replying with a response built from false.
 */
package com.taptap.sdk.components.androidx.webview.jsbridge.handler

import android.content.Context
import com.taptap.sdk.components.androidx.webview.jsbridge.JSHandler
import com.taptap.sdk.components.androidx.webview.jsbridge.data.request.JS2NativeRequest
import com.taptap.sdk.components.androidx.webview.jsbridge.data.response.JS2NativeResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

class NativeCloseHandler(
    override val action: String,
    override val context: Context,
    private val callback: (Boolean) -> Unit
): JSHandler {

    override suspend fun handle(request: JS2NativeRequest): JS2NativeResponse {
        val data = Json.decodeFromString<JsonObject>(request.data)
        // status 缺省时视为 true
        val status = data["status"]?.jsonPrimitive?.content?.toBoolean() ?: true
        // Switching to the main dispatcher lets the callback touch UI, and handle suspends until
        // the callback returns.
        withContext(Dispatchers.Main) {
            callback.invoke(status)
        }
        return JS2NativeResponse(false)
    }
}
