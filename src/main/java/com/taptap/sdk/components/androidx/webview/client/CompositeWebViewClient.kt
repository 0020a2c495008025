/*
 * Fans WebView callbacks out to a list of WebViewClient instances, in the order they were added.
 * add returns this so registrations chain, and remove or clear can change the list at any time.
 * Page-finished, error and SSL callbacks reach each client, while URL overriding stops at the
 * first client that returns true.
 */
package com.taptap.sdk.components.androidx.webview.client

import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

internal class CompositeWebViewClient : WebViewClient() {

    /**
     * A plain list, so a client added twice gets each callback twice, and remove drops only its
     * first occurrence.
     */
    private val clients = mutableListOf<WebViewClient>()

    fun add(client: WebViewClient): CompositeWebViewClient {
        clients.add(client)
        return this
    }

    fun remove(client: WebViewClient) {
        clients.remove(client)
    }

    fun clear() {
        clients.clear()
    }

    override fun onPageFinished(view: WebView, url: String) {
        // The base handler runs before any registered client is told.
        super.onPageFinished(view, url)
        clients.forEach {
            it.onPageFinished(view, url)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onReceivedError(
        view: WebView?, errorCode: Int, description: String?, failingUrl: String?
    ) {
        clients.forEach {
            it.onReceivedError(view, errorCode, description, failingUrl)
        }
    }

    override fun onReceivedError(
        view: WebView, request: WebResourceRequest, error: WebResourceError
    ) {
        clients.forEach {
            it.onReceivedError(view, request, error)
        }
    }

    /** A URL load is overridden when any client takes it, asked in insertion order. */
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
        clients.any { it.shouldOverrideUrlLoading(view, request) }

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        clients.forEach {
            it.onReceivedSslError(view, handler, error)
        }
    }
}
