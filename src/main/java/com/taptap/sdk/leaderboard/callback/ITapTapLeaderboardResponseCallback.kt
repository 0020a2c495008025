package com.taptap.sdk.leaderboard.callback

/**
 * The outcome of one leaderboard request.
 */
interface ITapTapLeaderboardResponseCallback<T> {
    /**
     * LeaderboardInterfaceImpl calls this or onFailure once per request, on the main thread.
     */
    fun onSuccess(data: T)

    fun onFailure(code: Int, message: String)
}
