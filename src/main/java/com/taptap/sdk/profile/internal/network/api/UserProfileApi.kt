/*
 * Retrofit interface for following, unfollowing and fetching a user profile; every call suspends,
 * so it must run inside a coroutine.
 */
package com.taptap.sdk.profile.internal.network.api

import com.taptap.sdk.base.network.annotation.Module
import com.taptap.sdk.profile.BuildConfig
import com.taptap.sdk.profile.androidx.internal.network.request.FollowRequest
import com.taptap.sdk.profile.androidx.internal.network.request.UnfollowRequest
import com.taptap.sdk.profile.androidx.internal.network.response.FriendshipResponse
import com.taptap.sdk.profile.internal.network.response.UserProfileResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap

/**
 * Tags the interface with a module name and this build's version name.
 */
@Module(
    name = "TapProfile",
    version = BuildConfig.VERSION_NAME
)
interface UserProfileApi {

    @POST("/friendship/v1/create")
    suspend fun follow(@Body request: FollowRequest): FriendshipResponse

    @POST("/friendship/v1/delete")
    suspend fun unfollow(@Body request: UnfollowRequest): FriendshipResponse

    /**
     * All query parameters come from the caller's map; none are fixed here.
     */
    @GET("/account/v1/profile")
    suspend fun getUserProfile(@QueryMap queryMap: Map<String, String>): UserProfileResponse
}
