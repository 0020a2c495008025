package com.taptap.sdk.leaderboard.callback

/**
 * Told when the leaderboard page shares an image: the saved file's path, or why it failed.
 */
interface ITapTapLeaderboardShareCallback {
    /**
     * Only one share callback is held; setting another replaces it.
     */
    fun onShareSuccess(localPath: String)

    fun onShareFailed(error: Throwable)
}
