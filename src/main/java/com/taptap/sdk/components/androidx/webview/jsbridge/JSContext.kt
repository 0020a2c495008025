package com.taptap.sdk.components.androidx.webview.jsbridge

/**
 * The page that a call came from: a handler sends it results later through this.
 */
interface JSContext {
    /** Calls the page's window.[function] with a JSON string. */
    fun callJS(function: String, json: String)
}
