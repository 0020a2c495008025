package com.taptap.sdk.components.androidx.webview.inteceptor

import android.net.Uri
import android.webkit.WebView

/**
 * Decides, one interceptor after another, whether a URL the page opens is handled outside the
 * WebView (true) or loaded in it (false).
 */
class RealChain(
    private val interceptors: List<Interceptor>,
    private val index: Int = 0,
) {
    /**
     * Each step passes a chain one position further on, and past the last interceptor the answer
     * is false. An interceptor that returns without calling proceed ends the chain.
     */
    fun proceed(view: WebView, url: Uri): Boolean =
        interceptors.getOrNull(index)?.intercept(view, url, RealChain(interceptors, index + 1)) ?: false

    interface Interceptor {
        fun intercept(view: WebView, url: Uri, chain: RealChain): Boolean
    }
}
