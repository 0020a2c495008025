/*
 * Wraps another LeaderboardInterface and adds initialization checks, login checks and analytics
 * tracking to every call before handing the call on to it. Most public calls follow the same path:
 * stop silently if the SDK is not initialized, record a "start" event, turn away logged-out users
 * with a NOT_LOGIN error, then call the wrapped object and record "success" or "fail". For
 * asynchronous loads and submissions, the caller's callback is wrapped so that the outcome is
 * tracked before the result is forwarded. The delegate keeps no state of its own; callback lists
 * and the share callback are read straight from the wrapped instance.
 */
package com.taptap.sdk.leaderboard.androidx.core

import android.app.Activity

import com.taptap.sdk.initializer.api.check.TapSdkChecker
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.leaderboard.androidx.utils.LoginUtils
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
import com.taptap.sdk.leaderboard.event.DefaultTrackEvent

/**
 * Decorator over the wrapped LeaderboardInterface held in sdk. Each override forwards to the
 * method of the same name on sdk, so behaviour beyond tracking and gating comes from that object.
 */
class LeaderboardDelegate(val sdk: LeaderboardInterface) : LeaderboardInterface {

    /**
     * Read-through property, so registrations made through registerLeaderboardCallback below are
     * visible here only if sdk stores them.
     */
    override val registeredLeaderboardCallbacks: List<TapTapLeaderboardCallback>
        get() = sdk.registeredLeaderboardCallbacks

    /**
     * Also read-through; reflects whatever sdk holds after setShareCallback.
     */
    override val shareCallback: ITapTapLeaderboardShareCallback?
        get() = sdk.shareCallback

    /**
     * Opens a user profile for the given arguments. The openId and unionId from the arguments are
     * attached to every event this method records, so start, fail and success events can be
     * matched by session and user.
     */
    override fun showTapUserProfile(
        sessionId: String,
        activity: Activity,
        arguments: UserProfileDialogArguments
    ) {
        // When the SDK is not initialized the method returns with no event and no error, so a
        // caller gets no signal from here. The same early return opens every method except submit.
        if (!TapSdkChecker.checkInitialize()) return

        DefaultTrackEvent.Builder(TRACK_START)
            .putArgs("func_name", "openUserProfile")
            .putArgs("session_id", sessionId)
            .putArgs("open_id", arguments.openId)
            .putArgs("union_id", arguments.unionId)
            .build()
            .submit()
        // The start event is already recorded, so a logged-out call produces a start and a fail
        // event for the same session.
        if (!LoginUtils.isLogin) {
            DefaultTrackEvent.Builder(TRACK_FAIL)
                .putArgs("func_name", "openUserProfile")
                .putArgs("session_id", sessionId)
                .putArgs("open_id", arguments.openId)
                .putArgs("union_id", arguments.unionId)
                .putArgs("error_code", ErrorCode.NOT_LOGIN.clientCode.toString())
                .putArgs("error_msg", "用户未登录")
                .build()
                .submit()
            // The NOT_LOGIN error goes to the wrapped object's submit, since this method has no
            // callback to report through.
            sdk.submit(LeaderboardError(ErrorCode.NOT_LOGIN, "用户未登录"))
            return
        }
        sdk.showTapUserProfile(sessionId, activity, arguments)

        // Recorded as soon as the wrapped call returns; if that call throws, the exception
        // propagates and no success or fail event is recorded.
        DefaultTrackEvent.Builder(TRACK_SUCCESS)
            .putArgs("func_name", "openUserProfile")
            .putArgs("session_id", sessionId)
            .putArgs("open_id", arguments.openId)
            .putArgs("union_id", arguments.unionId)
            .build()
            .submit()
    }

    /**
     * Opens the leaderboard given by the arguments. The leaderboard id and collection from the
     * arguments are attached to each event.
     */
    override fun openLeaderboard(
        sessionId: String,
        activity: Activity,
        arguments: LeaderboardDialogArguments
    ) {
        if (!TapSdkChecker.checkInitialize()) return

        // Here the login check runs before the start event, so a logged-out call records only a
        // fail event, and that event carries error_msg but no error_code field.
        if (!LoginUtils.isLogin) {
            DefaultTrackEvent.Builder(TRACK_FAIL)
                .putArgs("func_name", "openLeaderboard")
                .putArgs("session_id", sessionId)
                .putArgs("leaderboard_id", arguments.leaderboardId)
                .putArgs("leaderboard_collection", arguments.collection)
                .putArgs("error_msg", "用户未登录")
                .build()
                .submit()
            sdk.submit(LeaderboardError(ErrorCode.NOT_LOGIN, "用户未登录"))
            return
        }
        // Start is recorded only after both gates pass, so every start from this method is
        // followed by the wrapped call.
        DefaultTrackEvent.Builder(TRACK_START)
            .putArgs("func_name", "openLeaderboard")
            .putArgs("session_id", sessionId)
            .putArgs("leaderboard_id", arguments.leaderboardId)
            .putArgs("leaderboard_collection", arguments.collection)
            .build()
            .submit()
        sdk.openLeaderboard(sessionId, activity, arguments)
        // As in showTapUserProfile, success only means the wrapped call returned without throwing.
        DefaultTrackEvent.Builder(TRACK_SUCCESS)
            .putArgs("func_name", "openLeaderboard")
            .putArgs("session_id", sessionId)
            .putArgs("leaderboard_id", arguments.leaderboardId)
            .putArgs("leaderboard_collection", arguments.collection)
            .build()
            .submit()
    }

    /**
     * Loads one page of scores. periodToken and nextPageToken may be null and are passed through
     * unchanged, both to the tracking events and to the wrapped call.
     */
    override fun loadLeaderboardScores(
        sessionId: String,
        leaderboardId: String,
        leaderboardCollection: LeaderboardCollection,
        periodToken: String?,
        nextPageToken: String?,
        callback: ITapTapLeaderboardResponseCallback<LeaderboardScoresResponse>
    ) {
        if (!TapSdkChecker.checkInitialize()) return

        // The collection is tracked by its label rather than the enum itself. Null tokens are
        // handed to putArgs as they are, so the event's handling of null decides what gets
        // recorded.
        DefaultTrackEvent.Builder(TRACK_START)
            .putArgs("func_name", "loadLeaderboardScores")
            .putArgs("session_id", sessionId)
            .putArgs("leaderboard_id", leaderboardId)
            .putArgs("leaderboard_collection", leaderboardCollection.label)
            .putArgs("next_page", nextPageToken)
            .putArgs("period_token", periodToken)
            .build()
            .submit()
        // On this branch the caller's callback is never invoked; the failure reaches only the
        // tracker and sdk.submit. A caller waiting on onSuccess or onFailure will not hear back
        // for a logged-out user.
        if (!LoginUtils.isLogin) {
            DefaultTrackEvent.Builder(TRACK_FAIL)
                .putArgs("func_name", "loadLeaderboardScores")
                .putArgs("session_id", sessionId)
                .putArgs("leaderboard_id", leaderboardId)
                .putArgs("leaderboard_collection", leaderboardCollection.label)
                .putArgs("next_page", nextPageToken)
                .putArgs("period_token", periodToken)
                .putArgs("error_code", ErrorCode.NOT_LOGIN.clientCode.toString())
                .putArgs("error_msg", "用户未登录")
                .build()
                .submit()
            sdk.submit(LeaderboardError(ErrorCode.NOT_LOGIN, "用户未登录"))
            return
        }

        // Tracks the outcome, then hands it on to the caller's callback.
        sdk.loadLeaderboardScores(
            sessionId,
            leaderboardId,
            leaderboardCollection,
            periodToken,
            nextPageToken,
            object : ITapTapLeaderboardResponseCallback<LeaderboardScoresResponse> {
                override fun onSuccess(data: LeaderboardScoresResponse) {
                    DefaultTrackEvent.Builder(TRACK_SUCCESS)
                        .putArgs("func_name", "loadLeaderboardScores")
                        .putArgs("session_id", sessionId)
                        .putArgs("leaderboard_id", leaderboardId)
                        .putArgs("leaderboard_collection", leaderboardCollection.label)
                        .putArgs("next_page", nextPageToken)
                        .putArgs("period_token", periodToken)
                        .build()
                        .submit()
                    callback.onSuccess(data)
                }

                // The numeric code from the wrapped call is stored as a string in error_code, so
                // failures from the server path and the NOT_LOGIN path share the same event field.
                override fun onFailure(code: Int, message: String) {
                    DefaultTrackEvent.Builder(TRACK_FAIL)
                        .putArgs("func_name", "loadLeaderboardScores")
                        .putArgs("session_id", sessionId)
                        .putArgs("leaderboard_id", leaderboardId)
                        .putArgs("leaderboard_collection", leaderboardCollection.label)
                        .putArgs("next_page", nextPageToken)
                        .putArgs("period_token", periodToken)
                        .putArgs("error_code", code.toString())
                        .putArgs("error_msg", message)
                        .build()
                        .submit()
                    callback.onFailure(code, message)
                }
            }
        )
    }

    /**
     * Loads scores around the current player. maxCount is forwarded to the wrapped call as given,
     * null included, but it does not appear in any tracking event.
     */
    override fun loadPlayerCenteredScores(
        sessionId: String,
        leaderboardId: String,
        leaderboardCollection: LeaderboardCollection,
        periodToken: String?,
        maxCount: Int?,
        callback: ITapTapLeaderboardResponseCallback<LeaderboardScoresResponse>
    ) {
        if (!TapSdkChecker.checkInitialize()) return

        DefaultTrackEvent.Builder(TRACK_START)
            .putArgs("func_name", "loadPlayerCenteredScores")
            .putArgs("session_id", sessionId)
            .putArgs("leaderboard_id", leaderboardId)
            .putArgs("leaderboard_collection", leaderboardCollection.label)
            .putArgs("period_token", periodToken)
            .build()
            .submit()
        // Same gate as the other loads: a logged-out call records start then fail and never calls
        // back.
        if (!LoginUtils.isLogin) {
            DefaultTrackEvent.Builder(TRACK_FAIL)
                .putArgs("func_name", "loadPlayerCenteredScores")
                .putArgs("session_id", sessionId)
                .putArgs("leaderboard_id", leaderboardId)
                .putArgs("leaderboard_collection", leaderboardCollection.label)
                .putArgs("period_token", periodToken)
                .putArgs("error_code", ErrorCode.NOT_LOGIN.clientCode.toString())
                .putArgs("error_msg", "用户未登录")
                .build()
                .submit()
            sdk.submit(LeaderboardError(ErrorCode.NOT_LOGIN, "用户未登录"))
            return
        }
        // The anonymous callback records success or fail first and then forwards the same data, or
        // the same code and message, to the caller's callback.
        sdk.loadPlayerCenteredScores(
            sessionId,
            leaderboardId,
            leaderboardCollection,
            periodToken,
            maxCount,
            object : ITapTapLeaderboardResponseCallback<LeaderboardScoresResponse> {
                override fun onSuccess(data: LeaderboardScoresResponse) {
                    DefaultTrackEvent.Builder(TRACK_SUCCESS)
                        .putArgs("func_name", "loadPlayerCenteredScores")
                        .putArgs("session_id", sessionId)
                        .putArgs("leaderboard_id", leaderboardId)
                        .putArgs("leaderboard_collection", leaderboardCollection.label)
                        .putArgs("period_token", periodToken)
                        .build()
                        .submit()
                    callback.onSuccess(data)
                }

                override fun onFailure(code: Int, message: String) {
                    DefaultTrackEvent.Builder(TRACK_FAIL)
                        .putArgs("func_name", "loadPlayerCenteredScores")
                        .putArgs("session_id", sessionId)
                        .putArgs("leaderboard_id", leaderboardId)
                        .putArgs("leaderboard_collection", leaderboardCollection.label)
                        .putArgs("period_token", periodToken)
                        .putArgs("error_code", code.toString())
                        .putArgs("error_msg", message)
                        .build()
                        .submit()
                    callback.onFailure(code, message)
                }
            }
        )
    }

    /**
     * Loads the current player's own score on a leaderboard. Gating and tracking match
     * loadPlayerCenteredScores, except that there is no count and the result type is
     * UserScoreResponse.
     */
    override fun loadCurrentPlayerLeaderboardScore(
        sessionId: String,
        leaderboardId: String,
        leaderboardCollection: LeaderboardCollection,
        periodToken: String?,
        callback: ITapTapLeaderboardResponseCallback<UserScoreResponse>
    ) {
        if (!TapSdkChecker.checkInitialize()) return

        DefaultTrackEvent.Builder(TRACK_START)
            .putArgs("func_name", "loadCurrentPlayerLeaderboardScore")
            .putArgs("session_id", sessionId)
            .putArgs("leaderboard_id", leaderboardId)
            .putArgs("leaderboard_collection", leaderboardCollection.label)
            .putArgs("period_token", periodToken)
            .build()
            .submit()
        if (!LoginUtils.isLogin) {
            DefaultTrackEvent.Builder(TRACK_FAIL)
                .putArgs("func_name", "loadCurrentPlayerLeaderboardScore")
                .putArgs("session_id", sessionId)
                .putArgs("leaderboard_id", leaderboardId)
                .putArgs("leaderboard_collection", leaderboardCollection.label)
                .putArgs("period_token", periodToken)
                .putArgs("error_code", ErrorCode.NOT_LOGIN.clientCode.toString())
                .putArgs("error_msg", "用户未登录")
                .build()
                .submit()
            sdk.submit(LeaderboardError(ErrorCode.NOT_LOGIN, "用户未登录"))
            return
        }
        // The wrapper leaves the response and the error untouched, so the caller receives exactly
        // what the wrapped call produced.
        sdk.loadCurrentPlayerLeaderboardScore(
            sessionId,
            leaderboardId,
            leaderboardCollection,
            periodToken,
            object : ITapTapLeaderboardResponseCallback<UserScoreResponse> {
                override fun onSuccess(data: UserScoreResponse) {
                    DefaultTrackEvent.Builder(TRACK_SUCCESS)
                        .putArgs("func_name", "loadCurrentPlayerLeaderboardScore")
                        .putArgs("session_id", sessionId)
                        .putArgs("leaderboard_id", leaderboardId)
                        .putArgs("leaderboard_collection", leaderboardCollection.label)
                        .putArgs("period_token", periodToken)
                        .build()
                        .submit()
                    callback.onSuccess(data)
                }

                override fun onFailure(code: Int, message: String) {
                    DefaultTrackEvent.Builder(TRACK_FAIL)
                        .putArgs("func_name", "loadCurrentPlayerLeaderboardScore")
                        .putArgs("session_id", sessionId)
                        .putArgs("leaderboard_id", leaderboardId)
                        .putArgs("leaderboard_collection", leaderboardCollection.label)
                        .putArgs("period_token", periodToken)
                        .putArgs("error_code", code.toString())
                        .putArgs("error_msg", message)
                        .build()
                        .submit()
                    callback.onFailure(code, message)
                }
            }
        )
    }

    /**
     * Submits a batch of scores. The whole list is serialized into each event, so one call
     * serializes it twice on the normal path, once for start and once for the outcome, and twice
     * on the logged-out path as well.
     */
    override fun submitScores(
        sessionId: String,
        scores: List<SubmitScoresRequest.ScoreItem>,
        callback: ITapTapLeaderboardResponseCallback<SubmitScoresResponse>
    ) {
        if (!TapSdkChecker.checkInitialize()) return

        // If TapJson.stringify returns null, the scores field holds the fixed text "json convert
        // error" rather than being left empty, so the event still has a scores field.
        DefaultTrackEvent.Builder(TRACK_START)
            .putArgs("func_name", "submitScores")
            .putArgs("session_id", sessionId)
            .putArgs("scores", TapJson.stringify(scores) ?: "json convert error")
            .build()
            .submit()
        // A logged-out submission never reaches sdk and the caller's callback is not invoked; only
        // the tracker and sdk.submit see the NOT_LOGIN error.
        if (!LoginUtils.isLogin) {
            DefaultTrackEvent.Builder(TRACK_FAIL)
                .putArgs("func_name", "submitScores")
                .putArgs("session_id", sessionId)
                .putArgs("error_code", ErrorCode.NOT_LOGIN.clientCode.toString())
                .putArgs("error_msg", "用户未登录")
                .putArgs("scores", TapJson.stringify(scores) ?: "json convert error")
                .build()
                .submit()
            sdk.submit(LeaderboardError(ErrorCode.NOT_LOGIN, "用户未登录"))
            return
        }
        sdk.submitScores(
            sessionId,
            scores,
            object : ITapTapLeaderboardResponseCallback<SubmitScoresResponse> {
                // Success is tracked with the submitted scores, not the response data; the
                // response goes on to the caller as it is.
                override fun onSuccess(data: SubmitScoresResponse) {
                    DefaultTrackEvent.Builder(TRACK_SUCCESS)
                        .putArgs("func_name", "submitScores")
                        .putArgs("session_id", sessionId)
                        .putArgs("scores", TapJson.stringify(scores) ?: "json convert error")
                        .build()
                        .submit()
                    callback.onSuccess(data)
                }

                override fun onFailure(code: Int, message: String) {
                    DefaultTrackEvent.Builder(TRACK_FAIL)
                        .putArgs("func_name", "submitScores")
                        .putArgs("session_id", sessionId)
                        .putArgs("error_code", code.toString())
                        .putArgs("error_msg", message)
                        .putArgs("scores", TapJson.stringify(scores) ?: "json convert error")
                        .build()
                        .submit()
                    callback.onFailure(code, message)
                }
            }
        )
    }

    /**
     * Sets or clears the share callback. There is no login check here, so a logged-out user can
     * still set it once the SDK is initialized.
     */
    override fun setShareCallback(sessionId: String, callback: ITapTapLeaderboardShareCallback?) {
        if (!TapSdkChecker.checkInitialize()) return

        DefaultTrackEvent.Builder(TRACK_START)
            .putArgs("func_name", "setShareCallback")
            .putArgs("session_id", sessionId)
            .build()
            .submit()
        // A null callback is passed on unchanged; whether that clears the stored callback depends
        // on sdk. Afterwards the shareCallback property reads the result back from sdk.
        sdk.setShareCallback(sessionId, callback)
        DefaultTrackEvent.Builder(TRACK_SUCCESS)
            .putArgs("func_name", "setShareCallback")
            .putArgs("session_id", sessionId)
            .build()
            .submit()
    }

    /**
     * Adds a leaderboard callback. Like setShareCallback it skips the login check and passes a
     * null callback on as it is.
     */
    override fun registerLeaderboardCallback(
        sessionId: String,
        callback: TapTapLeaderboardCallback?
    ) {
        if (!TapSdkChecker.checkInitialize()) return

        DefaultTrackEvent.Builder(TRACK_START)
            .putArgs("func_name", "registerLeaderboardCallback")
            .putArgs("session_id", sessionId)
            .build()
            .submit()
        // Start and success enclose the wrapped call; nothing is recorded as fail here, so if the
        // call throws only the start event remains.
        sdk.registerLeaderboardCallback(sessionId, callback)
        DefaultTrackEvent.Builder(TRACK_SUCCESS)
            .putArgs("func_name", "registerLeaderboardCallback")
            .putArgs("session_id", sessionId)
            .build()
            .submit()
    }

    /**
     * Mirror of registerLeaderboardCallback for removal. Whether removing a callback that was
     * never registered, or null, has any effect is up to sdk.
     */
    override fun unregisterLeaderboardCallback(
        sessionId: String,
        callback: TapTapLeaderboardCallback?
    ) {
        if (!TapSdkChecker.checkInitialize()) return

        DefaultTrackEvent.Builder(TRACK_START)
            .putArgs("func_name", "unregisterLeaderboardCallback")
            .putArgs("session_id", sessionId)
            .build()
            .submit()
        sdk.unregisterLeaderboardCallback(sessionId, callback)
        DefaultTrackEvent.Builder(TRACK_SUCCESS)
            .putArgs("func_name", "unregisterLeaderboardCallback")
            .putArgs("session_id", sessionId)
            .build()
            .submit()
    }

    /**
     * Plain pass-through with no initialization check and no tracking. The other methods route
     * their NOT_LOGIN errors through sdk.submit directly rather than through this override.
     */
    override fun submit(leaderboardError: LeaderboardError) {
        sdk.submit(leaderboardError)
    }

    /**
     * Phase names passed to DefaultTrackEvent.Builder. Paired with func_name and session_id, they
     * let start, fail and success events for one call be matched up.
     */
    private companion object {
        const val TRACK_START = "start"
        const val TRACK_FAIL = "fail"
        const val TRACK_SUCCESS = "success"
    }
}
