/*
 * Serializable request body that sends scores as a "submit_scores" list, each item naming its
 * leaderboard.
 */
package com.taptap.sdk.leaderboard.data.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 提交分数请求
 */
@Serializable
data class SubmitScoresRequest(
    @SerialName("submit_scores")
    val scores: List<ScoreItem>
) {
    @Serializable
    data class ScoreItem(
        @SerialName("leaderboard_id")
        val leaderboardId: String,
        val score: Long,
    )
}
