package com.taptap.sdk.profile.androidx.internal.network.response

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The relation after a follow or unfollow.
 */
@Serializable
data class FriendshipResponse(
    @SerialName("is_following") val isFollowing: Boolean,
    @SerialName("followed_by") val followedBy: Boolean,
)
