package com.taptap.sdk.leaderboard.callback

/**
 * Registered by the game to hear of errors that have no per-call callback, such as NOT_LOGIN.
 */
interface TapTapLeaderboardCallback {
    /**
     * code is an ErrorCode.clientCode, for example 500102 for NOT_LOGIN.
     */
    fun onLeaderboardResult(code: Int, message: String)
}
