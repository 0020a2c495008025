/*
 * Wraps a WebView in a FrameLayout with a horizontal progress bar pinned to its top, and wires the
 * back key to the page history. wrapWithProgressBar builds the container and installs the key
 * listener, while the container's own chrome client drives the bar from the page's load progress.
 * cleanup stops the page and detaches it; destroy drops its bridge handlers and destroys the
 * WebView.
 */
package com.taptap.sdk.components.androidx.webview

import android.content.Context
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.taptap.sdk.components.androidx.webview.jsbridge.DefaultJSBridgeManager
import com.taptap.sdk.kit.internal.extensions.gone
import com.taptap.sdk.kit.internal.extensions.visible
import com.taptap.sdk.profile.R

/**
 * Puts a WebView under a thin progress bar that shows while a page loads.
 */
object TapSDKWebViewProgress {

    /**
     * [onClose] runs when the back key reaches the first page and [closeOnBack] is set; before
     * that, back goes to the previous page.
     */
    fun wrapWithProgressBar(
        context: Context,
        webView: WebView,
        onClose: () -> Unit,
        closeOnBack: Boolean,
    ): ProgressWebViewContainer {
        val container = ProgressWebViewContainer(context, webView)
        // Only a back key release is handled, and back walks the page history first. For example,
        // after two followed links the first two presses go back, and the third calls onClose if
        // closeOnBack is set. Other keys and key-down events return false.
        webView.setOnKeyListener { _, keyCode, event ->
            if (keyCode != KeyEvent.KEYCODE_BACK || event.action != KeyEvent.ACTION_UP) {
                false
            } else if (webView.canGoBack()) {
                webView.goBack()
                true
            } else if (closeOnBack) {
                onClose()
                true
            } else {
                // Returning false leaves the back release unhandled by this listener, so it goes
                // on as usual.
                false
            }
        }
        return container
    }

    /**
     * The WebView is added first and the bar second, so the bar draws over the page's top edge.
     */
    class ProgressWebViewContainer(context: Context, val webView: WebView) : FrameLayout(context) {
        val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply {
            max = 100
        }

        init {
            addView(webView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            addView(
                progressBar,
                LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    resources.getDimensionPixelSize(R.dimen.tap_web_progress_height),
                    Gravity.TOP
                )
            )
            // Replaces any chrome client set before, such as the one from
            // withDefaultWebChromeClient. Progress runs from 0 to 100: at 40 the bar shows 40%,
            // and at 100 it hides.
            webView.webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    progressBar.progress = newProgress
                    if (newProgress >= 100) progressBar.gone() else progressBar.visible()
                }
            }
        }

        /** Stops the page and detaches the WebView from this container. */
        fun cleanup() {
            // Removing the key listener keeps later back presses from reaching onClose.
            // removeAllViews detaches the WebView without destroying it.
            webView.stopLoading()
            webView.setOnKeyListener(null)
            removeAllViews()
        }

        fun destroy() {
            // Drops the WebView's entry from the shared bridge manager first, so that map no
            // longer holds the destroyed WebView.
            DefaultJSBridgeManager.getInstance().unregister(webView)
            webView.destroy()
        }
    }
}
