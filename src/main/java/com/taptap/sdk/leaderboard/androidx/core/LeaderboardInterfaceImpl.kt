/*
 * Carries out the leaderboard calls: each load or submission wraps one suspend repository call in
 * request, which runs it on a main-thread scope and turns the outcome into onSuccess or a coded
 * onFailure on the given callback. Screens open as new activities, with their arguments encoded as
 * a JSON extra that the target decodes. Error callbacks sit in a copy-on-write list that submit
 * walks, and the share callback is one volatile slot. The repository is built lazily, so the SDK
 * must be started before the first request.
 */
package com.taptap.sdk.leaderboard.androidx.core

import android.app.Activity
import android.content.Intent
import com.taptap.sdk.initializer.api.service.InitializerService
import com.taptap.sdk.leaderboard.LeaderboardInitializeTask
import com.taptap.sdk.leaderboard.androidx.dialog.AndroidxLeaderboardActivity
import com.taptap.sdk.leaderboard.callback.ITapTapLeaderboardResponseCallback
import com.taptap.sdk.leaderboard.callback.ITapTapLeaderboardShareCallback
import com.taptap.sdk.leaderboard.callback.TapTapLeaderboardCallback
import com.taptap.sdk.leaderboard.core.LeaderboardInterface
import com.taptap.sdk.leaderboard.data.error.ErrorCode
import com.taptap.sdk.leaderboard.data.error.LeaderboardError
import com.taptap.sdk.leaderboard.data.model.LeaderboardDialogArguments
import com.taptap.sdk.leaderboard.data.model.UserProfileDialogArguments
import com.taptap.sdk.leaderboard.data.request.LeaderboardCollection
import com.taptap.sdk.leaderboard.data.request.SubmitScoresRequest
import com.taptap.sdk.leaderboard.data.response.LeaderboardScoresResponse
import com.taptap.sdk.leaderboard.data.response.SubmitScoresResponse
import com.taptap.sdk.leaderboard.data.response.UserScoreResponse
import com.taptap.sdk.leaderboard.repository.LeaderboardRepository
import com.taptap.sdk.leaderboard.service.ApiFactory
import com.taptap.sdk.leaderboard.service.LeaderboardApi
import com.taptap.sdk.profile.androidx.internal.ui.UserProfileActivity
import com.taptap.sdk.servicemanager.utils.ServiceManagerComponent
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import retrofit2.HttpException

/**
 * The leaderboard module's own work: requests go to the game server through LeaderboardRepository
 * and their results come back on the main thread.
 */
internal class LeaderboardInterfaceImpl : LeaderboardInterface {

    /**
     * Copy-on-write, so submit iterates a snapshot and callbacks may register or unregister during
     * dispatch.
     */
    private val callbacks = CopyOnWriteArrayList<TapTapLeaderboardCallback>()
    /**
     * The main dispatcher puts callbacks on the main thread, and SupervisorJob keeps one child's
     * failure from cancelling the rest.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    val repository by lazy {
        // Built on first use; if checkNotNull throws because the SDK is not started, the lazy
        // stays unset and the next access tries again.
        LeaderboardRepository(
            ApiFactory.create(LeaderboardApi::class.java),
            checkNotNull(ServiceManagerComponent.injectOrNull<InitializerService>())
        )
    }

    /**
     * The live list, exposed read-only, so later registrations show through it.
     */
    override val registeredLeaderboardCallbacks: List<TapTapLeaderboardCallback>
        get() = callbacks

    /**
     * Volatile so a callback set on one thread is seen by reads on another; only setShareCallback
     * writes it.
     */
    @Volatile
    override var shareCallback: ITapTapLeaderboardShareCallback? = null
        private set

    override fun showTapUserProfile(
        sessionId: String,
        activity: Activity,
        arguments: UserProfileDialogArguments
    ) {
        // UserProfileFragment reads this extra back from its activity's intent.
        activity.startActivity(
            Intent(activity, UserProfileActivity::class.java)
                .putExtra(UserProfileActivity.EXTRA_ARGUMENTS, Json.encodeToString(arguments))
        )
    }

    override fun openLeaderboard(
        sessionId: String,
        activity: Activity,
        arguments: LeaderboardDialogArguments
    ) {
        activity.startActivity(
            Intent(activity, AndroidxLeaderboardActivity::class.java)
                .putExtra(AndroidxLeaderboardActivity.EXTRA_ARGUMENTS, Json.encodeToString(arguments))
        )
    }

    override fun loadLeaderboardScores(
        sessionId: String,
        leaderboardId: String,
        leaderboardCollection: LeaderboardCollection,
        periodToken: String?,
        nextPageToken: String?,
        callback: ITapTapLeaderboardResponseCallback<LeaderboardScoresResponse>
    ) = request(callback) {
        repository.loadLeaderboardScores(
            LeaderboardInitializeTask.sdkOptions.serverUrl.trimEnd('/'),
            leaderboardCollection,
            query(leaderboardId, periodToken, "next_page" to nextPageToken)
        )
    }

    override fun loadPlayerCenteredScores(
        sessionId: String,
        leaderboardId: String,
        leaderboardCollection: LeaderboardCollection,
        periodToken: String?,
        maxCount: Int?,
        callback: ITapTapLeaderboardResponseCallback<LeaderboardScoresResponse>
    ) = request(callback) {
        repository.loadPlayerCenteredScores(
            leaderboardCollection,
            query(leaderboardId, periodToken, "max_count" to maxCount?.toString())
        )
    }

    override fun loadCurrentPlayerLeaderboardScore(
        sessionId: String,
        leaderboardId: String,
        leaderboardCollection: LeaderboardCollection,
        periodToken: String?,
        callback: ITapTapLeaderboardResponseCallback<UserScoreResponse>
    ) = request(callback) {
        repository.loadCurrentPlayerLeaderboardScore(leaderboardCollection, query(leaderboardId, periodToken))
    }

    override fun submitScores(
        sessionId: String,
        scores: List<SubmitScoresRequest.ScoreItem>,
        callback: ITapTapLeaderboardResponseCallback<SubmitScoresResponse>
    ) = request(callback) {
        repository.submitScores(scores)
    }

    override fun setShareCallback(sessionId: String, callback: ITapTapLeaderboardShareCallback?) {
        shareCallback = callback
    }

    override fun registerLeaderboardCallback(sessionId: String, callback: TapTapLeaderboardCallback?) {
        // Null is ignored and addIfAbsent keeps one entry per instance, so a double registration
        // does not double the calls.
        if (callback != null) callbacks.addIfAbsent(callback)
    }

    override fun unregisterLeaderboardCallback(sessionId: String, callback: TapTapLeaderboardCallback?) {
        // A null or unknown callback leaves the list unchanged.
        callbacks.remove(callback)
    }

    override fun submit(leaderboardError: LeaderboardError) {
        // Runs on the caller's thread; e.g. NOT_LOGIN reaches each callback as 500102 with the
        // message.
        callbacks.forEach { it.onLeaderboardResult(leaderboardError.code.clientCode, leaderboardError.message) }
    }

    /**
     * Keys with null values are dropped: ("b1", null, "max_count" to "10") gives
     * {leaderboard_id=b1, max_count=10}.
     */
    private fun query(leaderboardId: String, periodToken: String?, vararg extra: Pair<String, String?>) =
        (listOf("leaderboard_id" to leaderboardId, "period_token" to periodToken) + extra)
            .mapNotNull { (key, value) -> value?.let { key to it } }
            .toMap()

    /**
     * Returns at once; call runs later on the main-thread scope.
     */
    private fun <T> request(callback: ITapTapLeaderboardResponseCallback<T>, call: suspend () -> T) {
        scope.launch {
            // runCatching also catches what is thrown while the call is set up, such as the
            // repository's lazy init failing.
            val result = runCatching { call() }
            result.onSuccess { callback.onSuccess(it) }
                .onFailure {
                    // HTTP errors report their status code with the error body text, or the status
                    // message when the body is empty or absent, so a 404 with no body gives (404,
                    // message); I/O failures become NETWORK_ERROR (500103) and anything else
                    // UNKNOWN (500199), both with the exception's toString.
                    when (it) {
                        is HttpException -> callback.onFailure(
                            it.code(),
                            it.response()?.errorBody()?.string().orEmpty().ifEmpty { it.message() }
                        )
                        is java.io.IOException -> callback.onFailure(ErrorCode.NETWORK_ERROR.clientCode, it.toString())
                        else -> callback.onFailure(ErrorCode.UNKNOWN.clientCode, it.toString())
                    }
                }
        }
    }
}
