// Stand-in for the SDK kit's user-agent builder for tracked requests.
package com.taptap.sdk.kit.internal.utils

import android.os.Build

object PlatformXUA {
    fun getTrackUA(): String =
        "V=1&PN=TapSDK&VN=4.10.2&LOC=${CommonUtils.getCurrentLocale().country}" +
            "&PLT=Android&OSV=${Build.VERSION.RELEASE}&MODEL=${Build.MODEL}"
}
