package com.taptap.sdk.leaderboard.ui

/**
 * Where a leaderboard dialog shows itself: the host's fragment manager.
 */
data class Target(val manager: Any?)
