package com.taptap.sdk.profile.internal.network.response

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A player's profile, with the signed-in player's relation to them.
 */
@Serializable
data class UserProfileResponse(
    @SerialName("sdk_user_id") val sdkUserId: String,
    @SerialName("open_id") val openId: String = "",
    @SerialName("union_id") val unionId: String = "",
    val nickname: String = "",
    val avatar: String = "",
    @SerialName("background_url") val backgroundUrl: String? = null,
    @SerialName("background_ave_color") val backgroundAveColor: String = "",
    @SerialName("game_time") val gameTime: String = "",
    @SerialName("achievement_completed_count") val achievementCompletedCount: Int = 0,
    @SerialName("achievement_total_count") val achievementTotalCount: Int = 0,
    @SerialName("has_platinum") val hasPlatinum: Boolean = false,
    @SerialName("is_following") val isFollowing: Boolean = false,
    @SerialName("followed_by") val followedBy: Boolean = false,
    @SerialName("is_deleted") val isDeleted: Boolean = false,
    @SerialName("is_deactivated") val isDeactivated: Boolean = false,
)
