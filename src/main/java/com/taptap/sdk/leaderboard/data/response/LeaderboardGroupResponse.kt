/*
 * Serializable model of a leaderboard group response: a list of named groups, each holding its
 * leaderboards.
 */
package com.taptap.sdk.leaderboard.data.response

import com.taptap.sdk.leaderboard.data.response.common.Leaderboard
import kotlinx.serialization.Serializable

@Serializable
internal data class LeaderboardGroupResponse(
    val groups: List<Group> = emptyList()
) {
    /**
     * Every field has a default, so a group missing its name or leaderboards still decodes, as an
     * empty string or list.
     */
    @Serializable
    internal data class Group(
        val leaderboards: List<Leaderboard> = emptyList(),
        val name: String = "",
    )
}
