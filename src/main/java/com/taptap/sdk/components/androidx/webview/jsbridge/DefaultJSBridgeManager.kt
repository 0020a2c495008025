package com.taptap.sdk.components.androidx.webview.jsbridge

import android.webkit.WebView
import com.taptap.sdk.components.androidx.webview.jsbridge.data.request.JS2NativeRequest
import com.taptap.sdk.components.androidx.webview.jsbridge.data.response.JS2NativeResponse
import java.util.concurrent.ConcurrentHashMap

/**
 * Holds each WebView's handlers by action and runs the one that a request names for the
 * request's own WebView; the last handler registered for an action on a WebView wins.
 */
class DefaultJSBridgeManager private constructor() {
    /**
     * Entries stay until unregister, which ProgressWebViewContainer.destroy calls.
     */
    private val handlers = ConcurrentHashMap<WebView, ConcurrentHashMap<String, JSHandler>>()

    fun register(webView: WebView, handler: JSHandler) {
        // The first handler for a WebView creates its inner map; a later handler with the same
        // action replaces the earlier one.
        handlers.computeIfAbsent(webView) { ConcurrentHashMap() }[handler.action] = handler
    }

    /** Lets go of the handlers of a page that is destroyed. */
    fun unregister(webView: WebView) {
        handlers.remove(webView)
    }

    suspend fun execute(request: JS2NativeRequest): JS2NativeResponse {
        // A request from an unregistered WebView, or for an action with no handler, throws
        // IllegalStateException instead of answering.
        val handler = checkNotNull(handlers[request.context.webView]?.get(request.action)) {
            "no handler for action ${request.action}"
        }
        // Runs in the caller's coroutine context. A handler that touches UI switches to Main
        // itself, as OpenUserProfileDialogHandler does.
        return handler.handle(request)
    }

    companion object {
        private val instance = DefaultJSBridgeManager()

        fun getInstance() = instance
    }
}
