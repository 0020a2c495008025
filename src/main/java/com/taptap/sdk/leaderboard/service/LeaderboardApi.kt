/*
 * Retrofit endpoints of the leaderboard service, all suspend functions that decode the JSON reply
 * into response models.
 */
package com.taptap.sdk.leaderboard.service

import com.taptap.sdk.base.network.annotation.Module
import com.taptap.sdk.leaderboard.BuildConfig
import com.taptap.sdk.leaderboard.data.request.SubmitScoresRequest
import com.taptap.sdk.leaderboard.data.response.LeaderboardGroupResponse
import com.taptap.sdk.leaderboard.data.response.LeaderboardScoresResponse
import com.taptap.sdk.leaderboard.data.response.SubmitScoresResponse
import com.taptap.sdk.leaderboard.data.response.UserScoreResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.QueryMap
import retrofit2.http.Url

@Module(
    name = "TapLeaderboard",
    version = BuildConfig.VERSION_NAME
)
internal interface LeaderboardApi {

    /**
     * Paths starting with / resolve from the host root, dropping any path that the base URL
     * carries.
     */
    @GET("/leaderboard/v1/user-scores")
    suspend fun getUserScores(@QueryMap queryMap: Map<String, String?>): LeaderboardGroupResponse

    /**
     * {path} picks the endpoint per call, so this and loadPlayerCenteredScores share one template.
     */
    @GET("/leaderboard/v1/{path}")
    suspend fun loadCurrentPlayerLeaderboardScore(
        @Path("path") path: String,
        @QueryMap queryMap: Map<String, String>
    ): UserScoreResponse

    @GET("/leaderboard/v1/{path}")
    suspend fun loadPlayerCenteredScores(
        @Path("path") path: String,
        @QueryMap queryMap: Map<String, String>
    ): LeaderboardScoresResponse

    /**
     * All scores travel in one POST body.
     */
    @POST("/leaderboard/v1/submit-scores")
    suspend fun submitScores(@Body request: SubmitScoresRequest): SubmitScoresResponse

    @GET
    suspend fun loadLeaderboardScores(
        @Url url: String,
        @QueryMap queryMap: Map<String, String>
    ): LeaderboardScoresResponse
}
