/*
 * SDK and session details sent to the page as JSON under the SerialName keys. Only accessToken may
 * be null, which encodes as a JSON null by default.
 */
package com.taptap.sdk.components.androidx.webview.jsbridge.data.response

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CommonResponse(
    @SerialName("X-UA") val xua: String,
    @SerialName("platform") val platform: String,
    @SerialName("module") val module: String,
    @SerialName("sdk_version") val sdkVersion: String,
    @SerialName("os") val os: String,
    @SerialName("client_id") val clientId: String,
    @SerialName("client_token") val clientToken: String,
    @SerialName("access_token") val accessToken: String?,
    @SerialName("device_id") val deviceId: String,
)
