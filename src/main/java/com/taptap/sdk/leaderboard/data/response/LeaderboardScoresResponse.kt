package com.taptap.sdk.leaderboard.data.response

import com.taptap.sdk.leaderboard.data.response.common.Leaderboard
import com.taptap.sdk.leaderboard.data.response.common.Score
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A page of scores; nextPage is null on the last page.
 */
@Serializable
data class LeaderboardScoresResponse(
    val leaderboard: Leaderboard? = null,
    val scores: List<Score> = emptyList(),
    @SerialName("next_page") val nextPage: String? = null,
)
