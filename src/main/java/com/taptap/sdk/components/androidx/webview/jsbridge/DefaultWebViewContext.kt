package com.taptap.sdk.components.androidx.webview.jsbridge

import android.webkit.WebView
import org.json.JSONObject

/**
 * A JSContext on a WebView; the script runs on the WebView's thread.
 */
class DefaultWebViewContext(private val webView: WebView) : JSContext {
    override fun callJS(function: String, json: String) {
        val script = "window.$function && window.$function(${JSONObject.quote(json)})"
        webView.post { webView.evaluateJavascript(script, null) }
    }
}
