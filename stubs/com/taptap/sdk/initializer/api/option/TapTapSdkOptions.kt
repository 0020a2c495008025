// Stand-in for the SDK initializer's options, with the game server's and the leaderboard page's
// addresses as settings.
package com.taptap.sdk.initializer.api.option

data class TapTapSdkOptions(
    val clientId: String,
    val clientToken: String,
    val screenOrientation: Int = 0,
    val serverUrl: String = "",
    val leaderboardUrl: String = "",
)
