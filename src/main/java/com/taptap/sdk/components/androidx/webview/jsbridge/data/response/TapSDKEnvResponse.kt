/*
 * Holds device, OS, SDK version, locale, language, theme, orientation and sharing-flag values as a
 * kotlinx.serialization data class whose JSON keys come from the SerialName annotations.
 */
package com.taptap.sdk.components.androidx.webview.jsbridge.data.response

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Encoding writes the SerialName keys, so osSdkInt appears as "VERSION_SDK_INT"; no property has a
 * default, so decoding JSON that lacks any key throws.
 */
@Serializable
data class TapSDKEnvResponse(
    @SerialName("MANUFACTURER")
    val manufacturer: String,
    @SerialName("MODEL")
    val model: String,
    @SerialName("VERSION_RELEASE")
    val osVersion: String,
    @SerialName("VERSION_SDK_INT")
    val osSdkInt: Int,
    @SerialName("VN_NAME")
    val sdkVersion: String,
    @SerialName("LOC")
    val loc: String,
    @SerialName("LANG")
    val lang: String,
    @SerialName("THEME")
    val theme: String,
    @SerialName("ORIENTATION")
    val orientation: Int,
    @SerialName("IS_SHARING_ENABLED")
    val isSharingEnabled: Boolean,
)
