/*
 * Fetches the URL synchronously from the shared repository and publishes it through a state flow.
 */
package com.taptap.sdk.leaderboard.androidx.viewmodel

import androidx.lifecycle.ViewModel
import com.taptap.sdk.leaderboard.androidx.TapTapLeaderboard
import com.taptap.sdk.profile.internal.ui.UiState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The leaderboard page's state: the URL that its WebView loads.
 */
class LeaderboardViewModel : ViewModel() {
    /**
     * Loading until getLeaderboardUrl first runs.
     */
    private val _webViewState = MutableStateFlow<UiState<String>>(UiState.Loading)
    val webViewState: StateFlow<UiState<String>> = _webViewState

    fun getLeaderboardUrl(leaderboardId: String, collection: String) {
        // Runs on the caller's thread; any throw, including the repository's lazy setup failing
        // before the SDK is started, becomes Error with its toString.
        _webViewState.value = runCatching {
            TapTapLeaderboard.impl.repository.getLeaderboardUrl(leaderboardId, collection)
        }.fold({ UiState.Success(it) }, { UiState.Error(it.toString()) })
    }
}
