/*
 * Decodes the arguments from its intent and shows the leaderboard dialog fragment into its own
 * fragment manager.
 */
package com.taptap.sdk.leaderboard.androidx.dialog

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.taptap.sdk.leaderboard.data.model.LeaderboardDialogArguments
import com.taptap.sdk.leaderboard.ui.Target
import kotlinx.serialization.json.Json

/**
 * Hosts the leaderboard page full screen; the page's fragment finishes it to close.
 */
class AndroidxLeaderboardActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // !! throws if the activity was started without the extra that openLeaderboard sets.
        val arguments = intent.getStringExtra(EXTRA_ARGUMENTS)!!
        // Only on first creation; after recreation the fragment manager restores the existing
        // dialog instead of adding another.
        if (savedInstanceState == null) {
            AndroidxLeaderboardDialogFragment
                .newInstance(Json.decodeFromString<LeaderboardDialogArguments>(arguments))
                .show(Target(supportFragmentManager))
        }
    }

    companion object {
        const val EXTRA_ARGUMENTS = "extra_com_taptap_sdk_leaderboard_androidx_arguments"
    }
}
