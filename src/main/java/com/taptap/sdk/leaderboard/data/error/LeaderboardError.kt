/*
 * An error to broadcast: submit sends code.clientCode and message to every callback.
 */
package com.taptap.sdk.leaderboard.data.error

data class LeaderboardError(val code: ErrorCode, val message: String)
