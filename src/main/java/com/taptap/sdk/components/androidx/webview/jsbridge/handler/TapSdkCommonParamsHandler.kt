/*
 * Answers a JS bridge request with a JSON-encoded CommonResponse. It combines the tracking user
 * agent, fixed platform and SDK label strings, the client id and token from the SDK options, the
 * access token given at construction and the device id; the request content is not read.
 */
package com.taptap.sdk.components.androidx.webview.jsbridge.handler

import android.content.Context
import android.util.Log
import com.taptap.sdk.components.androidx.webview.jsbridge.JSHandler
import com.taptap.sdk.components.androidx.webview.jsbridge.data.request.JS2NativeRequest
import com.taptap.sdk.components.androidx.webview.jsbridge.data.response.CommonResponse
import com.taptap.sdk.components.androidx.webview.jsbridge.data.response.JS2NativeResponse
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.identifier.TapIdentifierUtil
import com.taptap.sdk.kit.internal.utils.PlatformXUA
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class TapSdkCommonParamsHandler(
    override val action: String,
    override val context: Context,
    private val sdkOptions: TapTapSdkOptions,
    private val accessToken:String?
) : JSHandler {

    override suspend fun handle(request: JS2NativeRequest): JS2NativeResponse {
        // deviceId falls back to an empty string when getDeviceId returns null, and it uses
        // TapTapKit.getContext() rather than this handler's context; a null accessToken is passed
        // as is.
        val commonResponse = CommonResponse(
            PlatformXUA.getTrackUA(),
            "Android",
            "TapLeaderboard",
            "4.10.2",
            "Android",
            clientId = sdkOptions.clientId,
            clientToken = sdkOptions.clientToken,
            accessToken = accessToken,
            deviceId = TapIdentifierUtil.getDeviceId(TapTapKit.getContext()) ?: ""
        )
        // This unmasked JSON, tokens included, is what the page receives.
        val common=Json.encodeToString(commonResponse)
        // The tokens are credentials: the log only shows whether they are set.
        val logged = commonResponse.copy(clientToken = "***", accessToken = accessToken?.let { "***" })
        Log.i("TapSDKJSBBridge", "common: ${Json.encodeToString(logged)}")
        // The response pairs success true with the full JSON string as its data.
        return JS2NativeResponse(true, common)
    }

}
