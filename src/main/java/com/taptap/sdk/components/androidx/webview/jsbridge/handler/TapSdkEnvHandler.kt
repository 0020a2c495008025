/*
 * Describes the running environment to the web page: device maker and model, OS release and API
 * level, a fixed SDK version string, the current locale's display name, the preferred language
 * code, theme text, the screen orientation from the SDK options and the sharing flag given at
 * construction. The result is encoded to JSON, logged and returned with success true; the request
 * content is not read.
 */
package com.taptap.sdk.components.androidx.webview.jsbridge.handler

import android.content.Context
import android.os.Build
import android.util.Log
import com.taptap.sdk.components.androidx.webview.jsbridge.JSHandler
import com.taptap.sdk.components.androidx.webview.jsbridge.data.request.JS2NativeRequest
import com.taptap.sdk.components.androidx.webview.jsbridge.data.response.JS2NativeResponse
import com.taptap.sdk.components.androidx.webview.jsbridge.data.response.TapSDKEnvResponse
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions
import com.taptap.sdk.kit.internal.extensions.themeText
import com.taptap.sdk.kit.internal.utils.CommonUtils
import com.taptap.sdk.kit.internal.utils.localize.TapLocalizeUtil
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class TapSdkEnvHandler(
    override val action: String,
    override val context: Context,
    private val sdkOptions: TapTapSdkOptions,
    private val isSharingEnabled: Boolean,
) : JSHandler {

    override suspend fun handle(request: JS2NativeRequest): JS2NativeResponse {
        // Locale.displayName is a readable name such as "English (United States)", rendered in the
        // default locale's language.
        val regionName = CommonUtils.getCurrentLocale().displayName
        // Locale.language is the bare language code, such as "en" or "zh", with no region part.
        val language = TapLocalizeUtil.getPreferredLanguage().language

        val response = TapSDKEnvResponse(
            manufacturer = Build.MANUFACTURER,
            model = Build.MODEL,
            osVersion = Build.VERSION.RELEASE,
            osSdkInt = Build.VERSION.SDK_INT,
            sdkVersion = "4.10.2",
            loc = regionName,
            lang = language,
            theme = themeText,
            orientation = sdkOptions.screenOrientation,
            isSharingEnabled = isSharingEnabled
        )

        val responseString = Json.encodeToString(response)
        // Unlike the common-params handler, this payload holds no tokens, so it is logged in full.
        Log.i("TapSdkEnvHandler", "env: $responseString")
        // The page receives the same JSON string as the response data.
        return JS2NativeResponse(true, responseString)
    }
}
