package com.taptap.sdk.components.androidx.webview.jsbridge

import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import org.json.JSONObject

/**
 * A JSContext on a WebView; the script runs on the main thread, where the WebView lives.
 */
class DefaultWebViewContext(override val webView: WebView) : JSContext {
    override fun callJS(function: String, json: String) {
        // quote turns the JSON into one JavaScript string literal. If the window function is
        // missing, the && guard makes the call a no-op.
        val script = "window.$function && window.$function(${JSONObject.quote(json)})"
        // Posted to the main looper, so callJS can be called from any thread.
        Handler(Looper.getMainLooper()).post { webView.evaluateJavascript(script, null) }
    }
}
