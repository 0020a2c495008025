package com.taptap.sdk.leaderboard

import com.taptap.sdk.initializer.api.option.TapTapSdkOptions
import com.taptap.sdk.initializer.api.service.InitializerService
import com.taptap.sdk.servicemanager.utils.ServiceManagerComponent

/**
 * The leaderboard module's view of the SDK start: the options the game started it with.
 */
object LeaderboardInitializeTask {
    /**
     * Looked up on every read. Throws IllegalStateException with this message when no
     * InitializerService is registered.
     */
    val sdkOptions: TapTapSdkOptions
        get() = checkNotNull(ServiceManagerComponent.injectOrNull<InitializerService>()) {
            "TapTap SDK is not initialized"
        }.sdkOptions
}
