package com.taptap.sdk.leaderboard.data.response

import com.taptap.sdk.leaderboard.data.response.common.Leaderboard
import com.taptap.sdk.leaderboard.data.response.common.Score
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The current player's score; currentPlayer is null when the player has none there.
 */
@Serializable
data class UserScoreResponse(
    val leaderboard: Leaderboard? = null,
    @SerialName("current_player") val currentPlayer: Score? = null,
)
