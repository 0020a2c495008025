/*
 * Static entry points for games: every call except getShareCallback draws a fresh session id and
 * forwards its arguments to LeaderboardDelegate, which wraps the single LeaderboardInterfaceImpl.
 * impl is internal so module code such as LeaderboardViewModel can reach its repository directly.
 * Screens open from the caller's activity, while loads and submissions take a callback for their
 * result.
 */
package com.taptap.sdk.leaderboard.androidx

import android.app.Activity
import com.taptap.sdk.leaderboard.androidx.core.LeaderboardDelegate
import com.taptap.sdk.leaderboard.androidx.core.LeaderboardInterfaceImpl
import com.taptap.sdk.leaderboard.callback.ITapTapLeaderboardResponseCallback
import com.taptap.sdk.leaderboard.callback.ITapTapLeaderboardShareCallback
import com.taptap.sdk.leaderboard.callback.TapTapLeaderboardCallback
import com.taptap.sdk.leaderboard.data.model.LeaderboardDialogArguments
import com.taptap.sdk.leaderboard.data.model.UserProfileDialogArguments
import com.taptap.sdk.leaderboard.data.request.LeaderboardCollection
import com.taptap.sdk.leaderboard.data.request.SubmitScoresRequest
import com.taptap.sdk.leaderboard.data.response.LeaderboardScoresResponse
import com.taptap.sdk.leaderboard.data.response.SubmitScoresResponse
import com.taptap.sdk.leaderboard.data.response.UserScoreResponse
import java.util.UUID

/**
 * The leaderboard module's public API. Each call goes through LeaderboardDelegate, which checks
 * that the SDK is started and a player signed in, under a new session id.
 */
object TapTapLeaderboard {

    internal val impl = LeaderboardInterfaceImpl()
    private val delegate = LeaderboardDelegate(impl)

    /**
     * A random UUID per call, so calls do not share an id.
     */
    private fun sessionId() = UUID.randomUUID().toString()

    @JvmStatic
    fun openLeaderboard(activity: Activity, leaderboardId: String, collection: LeaderboardCollection) =
        delegate.openLeaderboard(sessionId(), activity, LeaderboardDialogArguments(leaderboardId, collection.label))

    @JvmStatic
    fun showTapUserProfile(activity: Activity, arguments: UserProfileDialogArguments) =
        delegate.showTapUserProfile(sessionId(), activity, arguments)

    @JvmStatic
    fun submitScores(
        scores: List<SubmitScoresRequest.ScoreItem>,
        callback: ITapTapLeaderboardResponseCallback<SubmitScoresResponse>
    ) = delegate.submitScores(sessionId(), scores, callback)

    /**
     * The delegate takes periodToken before nextPageToken, the reverse of this method's
     * parameters, so the call swaps them to match.
     */
    @JvmStatic
    fun loadLeaderboardScores(
        leaderboardId: String,
        leaderboardCollection: LeaderboardCollection,
        nextPageToken: String?,
        periodToken: String?,
        callback: ITapTapLeaderboardResponseCallback<LeaderboardScoresResponse>
    ) = delegate.loadLeaderboardScores(
        sessionId(), leaderboardId, leaderboardCollection, periodToken, nextPageToken, callback
    )

    /**
     * maxCount may be null, and the implementation then leaves it out of the query.
     */
    @JvmStatic
    fun loadPlayerCenteredScores(
        leaderboardId: String,
        leaderboardCollection: LeaderboardCollection,
        periodToken: String?,
        maxCount: Int?,
        callback: ITapTapLeaderboardResponseCallback<LeaderboardScoresResponse>
    ) = delegate.loadPlayerCenteredScores(
        sessionId(), leaderboardId, leaderboardCollection, periodToken, maxCount, callback
    )

    @JvmStatic
    fun loadCurrentPlayerLeaderboardScore(
        leaderboardId: String,
        leaderboardCollection: LeaderboardCollection,
        periodToken: String?,
        callback: ITapTapLeaderboardResponseCallback<UserScoreResponse>
    ) = delegate.loadCurrentPlayerLeaderboardScore(
        sessionId(), leaderboardId, leaderboardCollection, periodToken, callback
    )

    /**
     * In LeaderboardInterfaceImpl a null replaces the stored share callback.
     */
    @JvmStatic
    fun setShareCallback(callback: ITapTapLeaderboardShareCallback?) =
        delegate.setShareCallback(sessionId(), callback)

    /**
     * Reads straight from the delegate, with no session id.
     */
    @JvmStatic
    fun getShareCallback(): ITapTapLeaderboardShareCallback? = delegate.shareCallback

    /**
     * In LeaderboardInterfaceImpl a null is ignored and a repeat registration keeps one entry.
     */
    @JvmStatic
    fun registerLeaderboardCallback(callback: TapTapLeaderboardCallback?) =
        delegate.registerLeaderboardCallback(sessionId(), callback)

    @JvmStatic
    fun unregisterLeaderboardCallback(callback: TapTapLeaderboardCallback?) =
        delegate.unregisterLeaderboardCallback(sessionId(), callback)
}
