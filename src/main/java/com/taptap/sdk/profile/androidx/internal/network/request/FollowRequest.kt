/*
 * Request body holding one user id, serialized under the key sdk_user_id.
 */
package com.taptap.sdk.profile.androidx.internal.network.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FollowRequest(
    @SerialName("sdk_user_id")
    val sdkUserId: String
)
