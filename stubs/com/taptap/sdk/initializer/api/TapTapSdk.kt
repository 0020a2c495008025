// Stand-in for the SDK initializer: the one call a game makes to start the SDK with its options.
package com.taptap.sdk.initializer.api

import android.content.Context
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions
import com.taptap.sdk.initializer.api.service.InitializerService
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.servicemanager.ServiceManager

object TapTapSdk {
    /** Whether init ran; only a test turns it back off. */
    @Volatile
    internal var initialized = false

    fun init(context: Context, options: TapTapSdkOptions) {
        TapTapKit.attach(context)
        ServiceManager.registerService(InitializerService::class.java, object : InitializerService {
            override val sdkOptions = options

            override fun getLeaderboardUrl() = options.leaderboardUrl
        })
        initialized = true
    }
}
