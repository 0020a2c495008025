/*
 * Lets a host show a leaderboard dialog into a Target or hide it.
 */
package com.taptap.sdk.leaderboard.ui

interface ILeaderboardDialogFragment {
    fun show(target: Target)

    fun hide()
}
