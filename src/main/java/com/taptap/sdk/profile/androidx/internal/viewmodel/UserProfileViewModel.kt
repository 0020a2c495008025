/*
 * Loads one player's profile card and keeps it in a state flow that starts as Loading and then
 * becomes Success or Error. load fetches the profile using whichever ids are non-empty. It then
 * asks the leaderboard repository for that player's scores and merges the first leaderboard found
 * into one UserProfileState. follow and unfollow act only once a Success state exists, and they
 * rewrite just the two relation flags from the server's answer.
 */
package com.taptap.sdk.profile.androidx.internal.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.taptap.sdk.leaderboard.androidx.TapTapLeaderboard
import com.taptap.sdk.leaderboard.data.model.UserProfileDialogArguments
import com.taptap.sdk.leaderboard.service.ApiFactory
import com.taptap.sdk.profile.androidx.internal.network.request.FollowRequest
import com.taptap.sdk.profile.androidx.internal.network.request.UnfollowRequest
import com.taptap.sdk.profile.androidx.internal.ui.UserProfileState
import com.taptap.sdk.profile.internal.network.api.UserProfileApi
import com.taptap.sdk.profile.internal.ui.UiState
import com.taptap.sdk.profile.internal.utils.LoginHelper
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * A profile card's state: the player's profile and leaderboard rank, and the follow actions.
 */
internal class UserProfileViewModel : ViewModel() {
    /**
     * Built on first access, by the first load, follow or unfollow call.
     */
    private val api by lazy { ApiFactory.create(UserProfileApi::class.java) }

    private val _state = MutableStateFlow<UiState<UserProfileState>>(UiState.Loading)
    val state: StateFlow<UiState<UserProfileState>> = _state

    fun load(arguments: UserProfileDialogArguments) {
        viewModelScope.launch {
            // The state is not reset to Loading here, so a second load keeps showing the previous
            // result until this one finishes. Any exception from either request becomes Error
            // holding the exception's text.
            _state.value = runCatching {
                // Empty ids are dropped before sending: an open id of "a1" with an empty union id
                // sends only open_id.
                val profile = api.getUserProfile(
                    mapOf("open_id" to arguments.openId, "union_id" to arguments.unionId).filterValues { it.isNotEmpty() }
                )
                // Only the first leaderboard across all groups is shown. With none, the name and
                // id become empty and both rank fields stay null.
                val leaderboard = TapTapLeaderboard.impl.repository.getUserScores(profile.sdkUserId)
                    .groups.flatMap { it.leaderboards }.firstOrNull()
                UserProfileState(
                    nickname = profile.nickname,
                    avatarUrl = profile.avatar,
                    backgroundAveColor = profile.backgroundAveColor,
                    backgroundUrl = profile.backgroundUrl,
                    gameTime = profile.gameTime,
                    achievementCompletedCount = profile.achievementCompletedCount,
                    achievementTotalCount = profile.achievementTotalCount,
                    hasPlatinum = profile.hasPlatinum,
                    leaderboardName = leaderboard?.name.orEmpty(),
                    leaderboardId = leaderboard?.id.orEmpty(),
                    rank = leaderboard?.score?.rank,
                    rankDisplay = leaderboard?.score?.rankDisplay,
                    isFollowing = profile.isFollowing,
                    followedBy = profile.followedBy,
                    sdkUserId = profile.sdkUserId,
                    isDeleted = profile.isDeleted,
                    isDeactivated = profile.isDeactivated,
                    isSelf = LoginHelper.isPlayerSelf(profile.openId, profile.unionId),
                )
            }.fold({ UiState.Success(it) }, { UiState.Error(it.toString()) })
        }
    }

    fun follow(sdkUserId: String) = changeFriendship { api.follow(FollowRequest(sdkUserId)) }

    fun unfollow(sdkUserId: String) = changeFriendship { api.unfollow(UnfollowRequest(sdkUserId)) }

    private fun changeFriendship(
        call: suspend () -> com.taptap.sdk.profile.androidx.internal.network.response.FriendshipResponse
    ) {
        // Outside a Success state the call is dropped without making any request.
        val current = (_state.value as? UiState.Success)?.data ?: return
        viewModelScope.launch {
            // The copy is made from the state read before the request, so its result replaces
            // whatever the state holds when the request returns. A failed request leaves the state
            // untouched.
            runCatching { call() }.onSuccess {
                _state.value = UiState.Success(current.copy(isFollowing = it.isFollowing, followedBy = it.followedBy))
            }
        }
    }
}
