package com.taptap.sdk.components.androidx.webview.jsbridge

import android.webkit.WebView

/**
 * The page that a call came from: a handler sends it results later through this.
 */
interface JSContext {
    /**
     * The page's WebView, which DefaultJSBridgeManager uses to find handlers.
     */
    val webView: WebView

    /** Calls the page's window.[function] with a JSON string. */
    fun callJS(function: String, json: String)
}
