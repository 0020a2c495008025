package com.taptap.sdk.leaderboard.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Whose profile card to show; the page sends these keys with openTapUserCard.
 */
@Serializable
data class UserProfileDialogArguments(
    @SerialName("open_id") val openId: String = "",
    @SerialName("union_id") val unionId: String = "",
)
