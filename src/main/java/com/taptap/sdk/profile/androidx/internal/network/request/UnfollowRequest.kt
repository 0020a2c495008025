/*
 * Request body with one user id under sdk_user_id, the same wire shape as FollowRequest.
 */
package com.taptap.sdk.profile.androidx.internal.network.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UnfollowRequest(
    @SerialName("sdk_user_id")
    val sdkUserId: String
)
