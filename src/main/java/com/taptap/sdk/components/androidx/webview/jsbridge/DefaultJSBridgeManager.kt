package com.taptap.sdk.components.androidx.webview.jsbridge

import com.taptap.sdk.components.androidx.webview.jsbridge.data.request.JS2NativeRequest
import com.taptap.sdk.components.androidx.webview.jsbridge.data.response.JS2NativeResponse
import java.util.concurrent.ConcurrentHashMap

/**
 * Holds the handlers by action and runs the one that a request names; the last handler
 * registered for an action wins.
 */
class DefaultJSBridgeManager private constructor() {
    private val handlers = ConcurrentHashMap<String, JSHandler>()

    fun register(handler: JSHandler) {
        handlers[handler.action] = handler
    }

    suspend fun execute(request: JS2NativeRequest): JS2NativeResponse {
        val handler = checkNotNull(handlers[request.action]) { "no handler for action ${request.action}" }
        return handler.handle(request)
    }

    companion object {
        private val instance = DefaultJSBridgeManager()

        fun getInstance() = instance
    }
}
