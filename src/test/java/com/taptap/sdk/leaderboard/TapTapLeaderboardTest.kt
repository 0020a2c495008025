/*
 * Exercises the public leaderboard calls against the test game server. It covers submitting
 * scores, paging public and friends scores, scores around the player and the player's own score.
 * It also checks how failures reach registered callbacks. Each result is awaited through
 * TestSdk.await, so the tests read it directly as data or failure. The signed-in player changes
 * with each submit, so tests sign in again before reading.
 */
package com.taptap.sdk.leaderboard

import com.taptap.sdk.initializer.api.TapTapSdk
import com.taptap.sdk.leaderboard.androidx.TapTapLeaderboard
import com.taptap.sdk.leaderboard.callback.TapTapLeaderboardCallback
import com.taptap.sdk.leaderboard.data.error.ErrorCode
import com.taptap.sdk.leaderboard.data.request.LeaderboardCollection.FRIENDS
import com.taptap.sdk.leaderboard.data.request.LeaderboardCollection.PUBLIC
import com.taptap.sdk.leaderboard.data.request.SubmitScoresRequest.ScoreItem
import com.taptap.sdk.leaderboard.data.response.LeaderboardScoresResponse
import com.taptap.sdk.leaderboard.data.response.SubmitScoresResponse
import com.taptap.sdk.leaderboard.data.response.UserScoreResponse
import com.taptap.sdk.login.api.TapTapLogin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import testsupport.TestSdk
import testsupport.TestSdk.alice
import testsupport.TestSdk.await
import testsupport.TestSdk.bob
import testsupport.TestSdk.carol

@RunWith(RobolectricTestRunner::class)
class TapTapLeaderboardTest {
    /**
     * Every code and message the registered callback hears, in order.
     */
    private val results = mutableListOf<Pair<Int, String>>()
    private val registered = object : TapTapLeaderboardCallback {
        override fun onLeaderboardResult(code: Int, message: String) {
            results += code to message
        }
    }

    @Before
    fun setUp() {
        TestSdk.start()
        // The boards the tests use, each given the name that loadsTheCurrentPlayersScore checks.
        listOf("lb-best", "lb-pages", "lb-centred", "lb-mine").forEach { TestSdk.server.addLeaderboard(it, "Speed run") }
    }

    private fun submit(board: String, player: gameserver.GameServer.Player, score: Long) = run {
        // Signing in first makes the score belong to this player, and leaves them signed in
        // afterwards.
        TestSdk.signIn(player)
        await<SubmitScoresResponse> { TapTapLeaderboard.submitScores(listOf(ScoreItem(board, score)), it) }
    }

    @Test
    fun submittedScoresComeBackAndUnknownBoardsFail() {
        val first = submit("lb-best", alice, 300)
        assertEquals(SubmitScoresResponse.Item("lb-best", 300, 300), first.data!!.items.single())

        val failed = await<SubmitScoresResponse> {
            TapTapLeaderboard.submitScores(listOf(ScoreItem("no-such-board", 1)), it)
        }
        // A board the server does not know fails with 404 as the failure's first element.
        assertEquals(404, failed.failure!!.first)
    }

    @Test
    fun loadsPublicAndFriendsScoresPageByPage() {
        submit("lb-pages", alice, 500); submit("lb-pages", bob, 400); submit("lb-pages", carol, 450)
        TestSdk.signIn(alice)

        val first = await<LeaderboardScoresResponse> {
            TapTapLeaderboard.loadLeaderboardScores("lb-pages", PUBLIC, null, null, it)
        }.data!!
        // Ranks follow descending score (500, 450, 400), and the first page holds two entries.
        assertEquals(listOf("u-alice" to 1, "u-carol" to 2), first.scores.map { it.user!!.sdkUserId to it.rank })
        val second = await<LeaderboardScoresResponse> {
            TapTapLeaderboard.loadLeaderboardScores("lb-pages", PUBLIC, first.nextPage, null, it)
        }.data!!
        assertEquals(listOf("u-bob" to 3), second.scores.map { it.user!!.sdkUserId to it.rank })
        // The last page has no next-page token.
        assertNull(second.nextPage)

        // friends are the player and those the player follows: Bob follows no one
        TestSdk.signIn(bob)
        val friends = await<LeaderboardScoresResponse> {
            TapTapLeaderboard.loadLeaderboardScores("lb-pages", FRIENDS, null, "all", it)
        }.data!!
        assertEquals(listOf("u-bob"), friends.scores.map { it.user!!.sdkUserId })
    }

    @Test
    fun loadsScoresAroundThePlayer() {
        submit("lb-centred", alice, 900); submit("lb-centred", bob, 800); submit("lb-centred", carol, 700)
        TestSdk.signIn(carol)

        val centered = await<LeaderboardScoresResponse> {
            TapTapLeaderboard.loadPlayerCenteredScores("lb-centred", PUBLIC, null, 2, it)
        }.data!!
        // Carol is lowest at 700 with rank 3, so a count of 2 around her gives ranks 2 and 3, with
        // the player last.
        assertEquals(listOf(2, 3), centered.scores.map { it.rank })
        assertEquals("u-carol", centered.scores.last().user!!.sdkUserId)
    }

    @Test
    fun loadsTheCurrentPlayersScore() {
        // Bob submits last and so stays signed in. His 60 is below Alice's 70, hence rank 2.
        submit("lb-mine", alice, 70); submit("lb-mine", bob, 60)

        val mine = await<UserScoreResponse> {
            TapTapLeaderboard.loadCurrentPlayerLeaderboardScore("lb-mine", PUBLIC, null, it)
        }.data!!
        assertEquals(2, mine.currentPlayer!!.rank)
        assertEquals(60L, mine.currentPlayer!!.score)
        assertEquals("Speed run", mine.leaderboard!!.name)
    }

    @Test
    fun withoutSignInOnlyRegisteredCallbacksHearNotLogin() {
        TapTapLogin.signOut()
        TapTapLeaderboard.registerLeaderboardCallback(registered)
        val outcome = TestSdk.Outcome<UserScoreResponse>()

        ShadowLog.clear()
        TapTapLeaderboard.loadCurrentPlayerLeaderboardScore("lb-api", PUBLIC, null, outcome)
        // Registered callbacks hear the not-login client code and its message.
        assertEquals(listOf(ErrorCode.NOT_LOGIN.clientCode to "用户未登录"), results)
        // The call's own callback is not completed on this path.
        assertFalse(outcome.done)
        val events = ShadowLog.getLogsForTag("TapLeaderboardTrack").map { it.msg }
        // Tracking logs a start event and then a fail event, each message starting with the event
        // name.
        assertEquals(listOf("start", "fail"), events.map { it.substringBefore(' ') })
        assertTrue(events.last().contains("error_code=${ErrorCode.NOT_LOGIN.clientCode}"))

        TapTapLeaderboard.unregisterLeaderboardCallback(registered)
        TapTapLeaderboard.submitScores(listOf(ScoreItem("lb-api", 1)), TestSdk.Outcome())
        // Once unregistered, the callback hears no further failures.
        assertEquals(1, results.size)
    }

    @Test
    fun beforeTheSdkStartsNothingIsForwarded() {
        // Marks the SDK as not started. The finally block restores the flag, because it is global
        // and later tests need it set.
        TapTapSdk.initialized = false
        try {
            TapTapLeaderboard.registerLeaderboardCallback(registered)
            TapTapLogin.signOut()
            TapTapLeaderboard.submitScores(listOf(ScoreItem("lb-api", 1)), TestSdk.Outcome())
            assertTrue(results.isEmpty())
            // Registration itself is ignored before start, so the callback list stays empty.
            assertTrue(TapTapLeaderboard.impl.registeredLeaderboardCallbacks.isEmpty())
        } finally {
            TapTapSdk.initialized = true
        }
    }
}
