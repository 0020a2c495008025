/*
 * Decodes JSON shaped {"url": {"browser", "uri", "webview"}} with kotlinx.serialization, and all
 * three strings are required because none has a default.
 */
package com.taptap.sdk.leaderboard.repository

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UrlResponse(
    @SerialName("url")
    val url: Url
) {
    @Serializable
    data class Url(
        @SerialName("browser")
        val browser: String,
        @SerialName("uri")
        val uri: String,
        @SerialName("webview")
        val webview: String
    )
}
