package com.taptap.sdk.leaderboard.data.response

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each submitted score as the server took it, with the player's best score there.
 */
@Serializable
data class SubmitScoresResponse(
    val items: List<Item> = emptyList(),
) {
    /**
     * All three fields are required, so one missing field fails the whole response.
     */
    @Serializable
    data class Item(
        @SerialName("leaderboard_id") val leaderboardId: String,
        val score: Long,
        @SerialName("best_score") val bestScore: Long,
    )
}
