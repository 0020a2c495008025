package com.taptap.sdk.components.androidx.webview.inteceptor

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import com.taptap.sdk.kit.internal.TapLogger

/**
 * Web pages stay in the WebView; any other scheme goes to the app that handles it.
 */
class DefaultInterceptor : RealChain.Interceptor {
    override fun intercept(view: WebView, url: Uri, chain: RealChain): Boolean {
        if (url.scheme == "http" || url.scheme == "https") {
            // Web links go on to the next interceptor. At the end of the chain the answer is
            // false, so the WebView loads them.
            return chain.proceed(view, url)
        }
        try {
            // NEW_TASK is added because the view's context need not be an activity.
            view.context.startActivity(Intent(Intent.ACTION_VIEW, url).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: ActivityNotFoundException) {
            TapLogger.loge("DefaultInterceptor", "no app for $url", e)
        }
        // Any other scheme counts as handled, even when no app takes it, so the WebView never
        // loads it.
        return true
    }
}
