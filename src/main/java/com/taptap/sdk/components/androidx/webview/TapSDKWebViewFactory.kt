/*
 * Builds one WebView through a chained Builder. create wraps a new WebView, and each step changes
 * it, or process-wide WebView state, and returns the builder; build hands back the same WebView.
 * registerJSBridgeHandler stores the handler in the shared DefaultJSBridgeManager under this
 * WebView until unregister is called, as ProgressWebViewContainer.destroy does.
 */
package com.taptap.sdk.components.androidx.webview

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.taptap.sdk.components.androidx.webview.client.CompositeWebViewClient
import com.taptap.sdk.components.androidx.webview.inteceptor.RealChain
import com.taptap.sdk.components.androidx.webview.jsbridge.DefaultJSBridgeManager
import com.taptap.sdk.components.androidx.webview.jsbridge.JSHandler
import com.taptap.sdk.components.androidx.webview.jsbridge.delegate.JavascriptInterfaceDelegate

/**
 * Builds the SDK's WebViews: TapSDKWebViewFactory.create(context), then the builder's steps.
 */
object TapSDKWebViewFactory {
    /** The name under which the page reaches the bridge: window.TapSDKBridge.notice(json). */
    const val JS_BRIDGE_NAME = "TapSDKBridge"

    fun create(context: Context) = Builder(WebView(context))

    class Builder(private val webView: WebView) {
        @SuppressLint("SetJavaScriptEnabled")
        fun applyTapSDKBasicSettings() = apply {
            webView.settings.javaScriptEnabled = true
        }

        // Each URL the page navigates to goes through the chain from its first interceptor. True
        // keeps the WebView from loading it, and an empty chain gives false, so the page loads.
        fun withDefaultWebViewClient(chain: RealChain) = apply {
            webView.webViewClient = CompositeWebViewClient().add(object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest) =
                    chain.proceed(view, request.url)
            })
        }

        // Wrapping with TapSDKWebViewProgress later sets its own chrome client, replacing this
        // one.
        fun withDefaultWebChromeClient() = apply {
            webView.webChromeClient = WebChromeClient()
        }

        // CookieManager is process-wide, so these cookies serve every WebView loading url. Each is
        // set as "name=value"; an empty map only turns acceptance on.
        fun withCookies(url: String, cookies: Map<String, String>) = apply {
            val manager = CookieManager.getInstance()
            manager.setAcceptCookie(true)
            cookies.forEach { (name, value) -> manager.setCookie(url, "$name=$value") }
        }

        fun withWebContentsDebuggingEnabled(enabled: Boolean) = apply {
            // A static setting: it applies to every WebView in the process.
            WebView.setWebContentsDebuggingEnabled(enabled)
        }

        /** Registers the handler for this WebView's page and exposes the bridge to it. */
        @SuppressLint("JavascriptInterface")
        fun registerJSBridgeHandler(handler: JSHandler) = apply {
            // Registering again with the same action on this WebView replaces the earlier handler.
            DefaultJSBridgeManager.getInstance().register(webView, handler)
            webView.addJavascriptInterface(JavascriptInterfaceDelegate(webView), JS_BRIDGE_NAME)
        }

        fun build() = webView
    }
}
