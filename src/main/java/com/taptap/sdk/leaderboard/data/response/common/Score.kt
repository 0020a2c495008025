/*
 * Every field has a default, so a response missing any key still decodes.
 */
package com.taptap.sdk.leaderboard.data.response.common

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One player's score on a leaderboard, with its rank.
 */
@Serializable
data class Score(
    val rank: Int? = null,
    @SerialName("rank_display") val rankDisplay: String? = null,
    val score: Long = 0,
    val user: User? = null,
) {
    /**
     * The player behind a score; avatar is null when none is sent.
     */
    @Serializable
    data class User(
        @SerialName("sdk_user_id") val sdkUserId: String = "",
        val name: String = "",
        val avatar: Image? = null,
    )
}
