// Stand-in for the SDK initializer's service: the settings given at start.
package com.taptap.sdk.initializer.api.service

import com.taptap.sdk.initializer.api.option.TapTapSdkOptions
import com.taptap.sdk.servicemanager.ServiceManager

interface InitializerService : ServiceManager.Service {
    val sdkOptions: TapTapSdkOptions

    fun getLeaderboardUrl(): String
}
