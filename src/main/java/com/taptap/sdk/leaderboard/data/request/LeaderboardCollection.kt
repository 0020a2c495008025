/*
 * Which players' scores to show; openLeaderboard passes label into the page arguments.
 */
package com.taptap.sdk.leaderboard.data.request

enum class LeaderboardCollection(val label: String) {
    PUBLIC("public"),
    FRIENDS("friends"),
}
