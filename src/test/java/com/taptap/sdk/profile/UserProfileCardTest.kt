/*
 * Robolectric tests for the user profile card, which the leaderboard SDK opens from a game
 * activity or from a leaderboard page's JS bridge. setUp posts scores for Bob and Alice to one
 * leaderboard, so each test starts with Alice signed in and both players ranked. showCard and
 * cardFrom start the card from the intent that the caller tried to launch and wait until its list
 * has bound views. Then the tests read labels by view id and click through the follow, rank and
 * bridge flows.
 */
package com.taptap.sdk.profile

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.taptap.sdk.initializer.api.check.TapSdkChecker
import com.taptap.sdk.leaderboard.androidx.R as LeaderboardR
import com.taptap.sdk.leaderboard.androidx.TapTapLeaderboard
import com.taptap.sdk.leaderboard.androidx.dialog.AndroidxLeaderboardActivity
import com.taptap.sdk.leaderboard.data.model.LeaderboardDialogArguments
import com.taptap.sdk.leaderboard.data.model.UserProfileDialogArguments
import com.taptap.sdk.leaderboard.data.request.LeaderboardCollection
import com.taptap.sdk.leaderboard.data.request.SubmitScoresRequest.ScoreItem
import com.taptap.sdk.leaderboard.data.response.SubmitScoresResponse
import com.taptap.sdk.profile.androidx.R
import com.taptap.sdk.profile.androidx.internal.ui.UserProfileActivity
import gameserver.GameServer
import java.time.Duration
import kotlinx.serialization.json.Json
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testsupport.TestSdk
import testsupport.TestSdk.alice
import testsupport.TestSdk.bob
import testsupport.TestSdk.carol

// a tall screen, so that the whole card is laid out at once
@Config(qualifiers = "h1000dp")
@RunWith(RobolectricTestRunner::class)
class UserProfileCardTest {
    /**
     * Lazy, so the host activity is built and set up only on first use, after setUp has started
     * the SDK.
     */
    private val game by lazy { Robolectric.buildActivity(FragmentActivity::class.java).setup().get() }

    @Before
    fun setUp() {
        TestSdk.start()
        TestSdk.server.addLeaderboard("lb-card", "Time trial")
        TestSdk.signIn(bob)
        TestSdk.await<SubmitScoresResponse> { TapTapLeaderboard.submitScores(listOf(ScoreItem("lb-card", 10)), it) }
        // Alice is signed in last, so every card below is seen as Alice, unless a test signs in
        // someone else.
        TestSdk.signIn(alice)
        // Bob's 10 sits below Alice's 20, which is why Bob's card expects rank #2.
        TestSdk.await<SubmitScoresResponse> { TapTapLeaderboard.submitScores(listOf(ScoreItem("lb-card", 20)), it) }
    }

    @After
    fun tearDown() {
        // TapSdkChecker.bundledModules is a process-wide mutable set. The last test adds
        // TapRelation to it, and this removes it so that later tests see the default modules.
        TapSdkChecker.bundledModules -= "TapRelation"
    }

    /** Shows [player]'s card from the game and returns the card's activity once its items are laid out. */
    private fun showCard(player: GameServer.Player, from: Activity = game): Activity {
        TapTapLeaderboard.showTapUserProfile(from, UserProfileDialogArguments(openId = player.openId))
        // Robolectric only records a started activity, so the card is built by hand from the
        // recorded intent.
        return cardFrom(shadowOf(from).nextStartedActivity)
    }

    private fun cardFrom(intent: Intent): Activity {
        val card = Robolectric.buildActivity(UserProfileActivity::class.java, intent).setup().get()
        // The list fills after the profile request returns, and its header row is bound later
        // still, so both waits are needed before reading any label.
        TestSdk.pumpUntil { (card.findViewById<RecyclerView>(R.id.rcv).adapter?.itemCount ?: 0) > 0 }
        TestSdk.pumpUntil { card.findViewById<TextView>(R.id.item_user_profile_header_username) != null }
        return card
    }

    /**
     * Null when the view is absent, which the assertNull checks rely on to tell that a row or
     * button was not shown.
     */
    private fun Activity.text(id: Int): String? = findViewById<TextView>(id)?.text?.toString()

    private fun Activity.clickAndWait(id: Int, until: () -> Boolean) {
        // Advances the main looper clock by a second before the click. A listener that drops
        // clicks within 500 ms of its last one, as setDebounceClickListener does, therefore still
        // takes back-to-back clicks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        findViewById<View>(id).performClick()
        TestSdk.pumpUntil(until)
    }

    @Test
    fun cardShowsHeaderGameTimeAchievementsAndRank() {
        val card = showCard(bob)

        assertEquals("Bob", card.text(R.id.item_user_profile_header_username))
        assertEquals("1 小时", card.text(R.id.item_user_profile_game_duration_value))
        assertEquals("2/5", card.text(R.id.item_user_profile_achievement_value_text))
        assertEquals("Time trial", card.text(R.id.item_user_profile_leaderboard_rank_name))
        assertEquals("#2", card.text(R.id.item_user_profile_leaderboard_rank_value))
        assertEquals("关注", card.text(R.id.item_user_profile_follow_btn))
    }

    @Test
    fun followThenUnfollowAfterConfirming() {
        val card = showCard(bob)

        card.clickAndWait(R.id.item_user_profile_follow_btn) { card.text(R.id.item_user_profile_follow_btn) == "已关注" }
        assertEquals("已关注", card.text(R.id.item_user_profile_follow_btn))

        // Once followed, a click opens a confirmation dialog instead of unfollowing at once.
        card.clickAndWait(R.id.item_user_profile_follow_btn) { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<TextView>(R.id.btn_cancel).performClick()
        assertEquals("已关注", card.text(R.id.item_user_profile_follow_btn))

        // The wait checks for a dialog other than the cancelled one, so the stale dialog is not
        // mistaken for the new prompt.
        card.clickAndWait(R.id.item_user_profile_follow_btn) { ShadowDialog.getLatestDialog() !== dialog }
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.btn_confirm).performClick()
        TestSdk.pumpUntil { card.text(R.id.item_user_profile_follow_btn) == "关注" }
        assertEquals("关注", card.text(R.id.item_user_profile_follow_btn))
    }

    @Test
    fun theRankOpensThatLeaderboard() {
        val card = showCard(bob)

        // The predicate is already true because the click records the started intent
        // synchronously.
        card.clickAndWait(R.id.item_user_profile_leaderboard_rank_name_container) { true }
        val opened = shadowOf(card).nextStartedActivity
        assertEquals(AndroidxLeaderboardActivity::class.java.name, opened.component!!.className)
        val arguments = Json.decodeFromString<LeaderboardDialogArguments>(
            opened.getStringExtra(AndroidxLeaderboardActivity.EXTRA_ARGUMENTS)!!
        )
        // The expected collection is "public", matching the PUBLIC collection used in the other
        // tests.
        assertEquals(LeaderboardDialogArguments("lb-card", "public"), arguments)
    }

    @Test
    fun eachPageKeepsItsOwnBridgeHandlers() {
        TapTapLeaderboard.openLeaderboard(game, "lb-card", LeaderboardCollection.PUBLIC)
        val pageA = TestSdk.openPage(game).get()
        val webViewA = TestSdk.webView(pageA)
        TestSdk.notice(webViewA, "openTapUserCard", """{"open_id":"open-bob"}""")
        val card = cardFrom(shadowOf(pageA).nextStartedActivity)
        assertEquals("Bob", card.text(R.id.item_user_profile_header_username))

        // the card's rank opens page B over page A
        card.clickAndWait(R.id.item_user_profile_leaderboard_rank_name_container) { true }
        val pageB = TestSdk.openPage(card)
        // This notice goes to page A's WebView only, so only A's close button may hide while B's
        // stays visible.
        TestSdk.notice(webViewA, "showNativeClose", """{"status":false}""")
        assertEquals(View.GONE, pageA.findViewById<View>(LeaderboardR.id.leaderboard_web_close).visibility)
        assertEquals(View.VISIBLE, pageB.get().findViewById<View>(LeaderboardR.id.leaderboard_web_close).visibility)

        pageB.get().findViewById<View>(LeaderboardR.id.leaderboard_web_close).performClick()
        // Page B is destroyed before A's bridge is called again, to show that A's openTapUserCard
        // handler still works after B is gone.
        pageB.pause().stop().destroy()
        TestSdk.notice(webViewA, "openTapUserCard", """{"open_id":"open-bob"}""")
        assertEquals(UserProfileActivity::class.java.name, shadowOf(pageA).nextStartedActivity.component!!.className)
    }

    @Test
    fun deletedAccountsPlayersWithoutScoresAndMutualFollows() {
        val deleted = showCard(TestSdk.gone)
        assertEquals("该账号已注销", deleted.text(R.id.item_user_profile_header_username))
        assertNull(deleted.text(R.id.item_user_profile_game_duration_value))
        // For a deleted account, the follow button carries the close label and the game-time row
        // is absent.
        assertEquals("关闭", deleted.text(R.id.item_user_profile_follow_btn))

        assertNull(showCard(carol).text(R.id.item_user_profile_leaderboard_rank_value))

        // Follow actions are only exercised once TapRelation counts as bundled; tearDown removes
        // it again.
        TapSdkChecker.bundledModules += "TapRelation"
        TestSdk.signIn(carol)
        val aliceCard = showCard(alice)
        // Carol follows Alice, so when Alice then opens Carol's card, the follow is mutual.
        aliceCard.clickAndWait(R.id.item_user_profile_follow_btn) { aliceCard.text(R.id.item_user_profile_follow_btn) == "已关注" }
        TestSdk.signIn(alice)
        val carolCard = showCard(carol)
        carolCard.clickAndWait(R.id.item_user_profile_follow_btn) {
            // For a mutual follow, the click swaps the follow button for the unfollow container,
            // which is why the button's absence is asserted next.
            carolCard.findViewById<TextView>(R.id.profile_unfollow_container) != null
        }
        assertNull(carolCard.findViewById<TextView>(R.id.item_user_profile_follow_btn))
    }
}
