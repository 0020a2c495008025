// Stand-in for the SDK initializer's checks: whether the SDK was started, which modules are bundled.
package com.taptap.sdk.initializer.api.check

import com.taptap.sdk.initializer.api.TapTapSdk

object TapSdkChecker {
    /** The SDK modules that this app bundles. */
    val bundledModules: MutableSet<String> = mutableSetOf("TapLeaderboard", "TapProfile")

    fun checkInitialize(): Boolean = TapTapSdk.initialized

    fun checkModule(name: String): Boolean = name in bundledModules
}
