/*
 * Sends leaderboard reads and score submissions through the injected LeaderboardApi, picking the
 * endpoint path from the PUBLIC or FRIENDS collection. Read methods forward the caller's query map
 * unchanged. The web page address comes from the InitializerService base URL with no network call.
 * The class holds no state beyond the two services.
 */
package com.taptap.sdk.leaderboard.repository

import android.net.Uri
import com.taptap.sdk.initializer.api.service.InitializerService
import com.taptap.sdk.leaderboard.data.request.LeaderboardCollection
import com.taptap.sdk.leaderboard.data.request.SubmitScoresRequest
import com.taptap.sdk.leaderboard.data.response.LeaderboardGroupResponse
import com.taptap.sdk.leaderboard.data.response.LeaderboardScoresResponse
import com.taptap.sdk.leaderboard.data.response.SubmitScoresResponse
import com.taptap.sdk.leaderboard.data.response.UserScoreResponse
import com.taptap.sdk.leaderboard.service.LeaderboardApi

class LeaderboardRepository internal constructor(
    private val apiService: LeaderboardApi,
    private val initializerService: InitializerService
) {
    internal suspend fun getUserScores(sdkUserId: String?): LeaderboardGroupResponse {
        // The map keeps a null value when sdkUserId is null, and how that entry is sent is left to
        // LeaderboardApi.
        val queryMap = hashMapOf<String, String?>().apply {
            put("sdk_user_id", sdkUserId)
        }
        return apiService.getUserScores(queryMap)
    }

    fun getLeaderboardUrl(leaderboardId: String, collection: String): String {
        val leaderboardUrl = initializerService.getLeaderboardUrl()
        // An empty or whitespace-only base URL returns "about:blank", so no query parameters are
        // added to an unusable address.
        if (leaderboardUrl.isBlank()) {
            return "about:blank"
        }
        val uri = Uri.parse(leaderboardUrl)
        val builder = uri.buildUpon()
            .appendQueryParameter("leaderboard_id", leaderboardId)
            .appendQueryParameter("collection", collection)
        return builder.build().toString()
    }

    suspend fun loadCurrentPlayerLeaderboardScore(
        collection: LeaderboardCollection,
        queryMap: Map<String, String>
    ): UserScoreResponse {
        // The when expression must cover every enum value, so a new LeaderboardCollection constant
        // will not compile until it is given a path here.
        val path = when (collection) {
            LeaderboardCollection.PUBLIC -> { "my-top-score" }
            LeaderboardCollection.FRIENDS -> { "my-friend-score" }
        }

        return apiService.loadCurrentPlayerLeaderboardScore(path, queryMap)
    }

    suspend fun loadPlayerCenteredScores(
        collection: LeaderboardCollection,
        queryMap: Map<String, String>
    ): LeaderboardScoresResponse {
        val path = when (collection) {
            LeaderboardCollection.PUBLIC -> { "user-centered-top-scores" }
            LeaderboardCollection.FRIENDS -> { "user-centered-friend-scores" }
        }

        return apiService.loadPlayerCenteredScores(path, queryMap)
    }

    suspend fun submitScores(scores: List<SubmitScoresRequest.ScoreItem>): SubmitScoresResponse {
        return apiService.submitScores(SubmitScoresRequest(scores))
    }

    suspend fun loadLeaderboardScores(
        baseUrl: String,
        collection: LeaderboardCollection,
        queryMap: Map<String, String>
    ): LeaderboardScoresResponse {
        val path = when (collection) {
            LeaderboardCollection.PUBLIC -> { "/leaderboard/v1/top-scores" }
            LeaderboardCollection.FRIENDS -> { "/leaderboard/v1/friend-scores" }
        }
        return apiService.loadLeaderboardScores(baseUrl + path, queryMap)
    }
}
