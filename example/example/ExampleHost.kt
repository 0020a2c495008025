/*
 * Drives three parts of the library from one Robolectric test and prints what each returns, so the
 * output is read rather than asserted. adHost wraps proxy app objects in the bridge functions and
 * feeds them keyed queries built by query. pluginClient installs a plugin through the plugin
 * service, first with a state callback registered and then with it removed. game starts a local
 * GameServer, points the SDK at it, signs players in, submits and loads scores, and opens the
 * leaderboard page and a profile card. Asynchronous answers are awaited by pumping the main looper
 * with pumpUntil, which call builds on.
 */
package example

import android.app.Activity
import android.os.Looper
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.sdk.openadsdk.mediation.ad.IMediationAdSlot
import com.bytedance.sdk.openadsdk.mediation.ad.IMediationDislikeCallback
import com.bytedance.sdk.openadsdk.mediation.ad.IMediationSplashRequestInfo
import com.bytedance.sdk.openadsdk.mediation.ad.IMediationViewBinder
import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener
import com.lorradex.mediation.MediationAdSlotFunction
import com.lorradex.mediation.MediationDislikeFunction
import com.lorradex.mediation.MediationExpressRenderFunction
import com.lorradex.mediation.MediationNativeToBannerFunction
import com.lorradex.mediation.MediationShakeViewFunction
import com.lorradex.mediation.MediationSplashRequestInfoFunction
import com.lorradex.mediation.MediationViewBinderFunction
import com.lorradex.plugin.IPluginService
import com.lorradex.pluginbridge.PluginBridge
import com.lorradex.pluginbridge.PluginStateCallbackStub
import com.taptap.sdk.initializer.api.TapTapSdk
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions
import com.taptap.sdk.leaderboard.androidx.TapTapLeaderboard
import com.taptap.sdk.leaderboard.androidx.dialog.AndroidxLeaderboardActivity
import com.taptap.sdk.leaderboard.callback.ITapTapLeaderboardResponseCallback
import com.taptap.sdk.leaderboard.callback.TapTapLeaderboardCallback
import com.taptap.sdk.leaderboard.data.model.UserProfileDialogArguments
import com.taptap.sdk.leaderboard.data.request.LeaderboardCollection
import com.taptap.sdk.leaderboard.data.request.SubmitScoresRequest.ScoreItem
import com.taptap.sdk.leaderboard.data.response.SubmitScoresResponse
import com.taptap.sdk.login.api.AccessToken
import com.taptap.sdk.login.api.TapTapAccount
import com.taptap.sdk.login.api.TapTapLogin
import com.taptap.sdk.profile.androidx.R
import com.taptap.sdk.profile.androidx.internal.ui.UserProfileActivity
import gameserver.GameServer
import java.io.File
import java.lang.reflect.Proxy
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The host's part, under Robolectric (Android's host here): the ad host's queries, a plugin
 * client, and a game using the leaderboard and profile card. Run: see README.
 */
@Config(qualifiers = "h1000dp")
@RunWith(RobolectricTestRunner::class)
class ExampleHost {
    /**
     * Robolectric's application context, used for SDK init and for building plain views.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Builds a host-style query with the key under slot -99999987 and each payload value under its
     * index. For example, query(268013, 1, "boring") holds -99999987→268013, 0→1 and 1→"boring";
     * with no payload, only the key slot is set.
     */
    private fun query(key: Int, vararg payload: Any?) = SparseArray<Any?>().apply {
        put(-99999987, key)
        payload.forEachIndexed { slot, value -> put(slot, value) }
    }

    /** An app-side object that prints each call and answers from [answers]. */
    private inline fun <reified T> appObject(answers: Map<String, Any?> = emptyMap()): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
            println("    app got ${method.name}${args?.toList() ?: ""}")
            // Methods missing from answers return null, so a proxy with an empty map only records
            // the calls it gets.
            answers[method.name]
        } as T

    /**
     * Advances the main looper in 20 ms steps until done() holds or ten seconds of real time pass.
     * On timeout it returns quietly, so callers simply see whatever state was reached.
     */
    private fun pumpUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
    }

    /**
     * Runs one SDK request and waits for its callback. Success stores the data and failure stores
     * a "failure code message" string; either one ends the wait because result is no longer null.
     * If neither arrives within ten seconds, null is printed.
     */
    private fun <T> call(what: String, request: (ITapTapLeaderboardResponseCallback<T>) -> Unit): T? {
        var result: Any? = null
        request(object : ITapTapLeaderboardResponseCallback<T> {
            override fun onSuccess(data: T) { result = data }
            override fun onFailure(code: Int, message: String) { result = "failure $code $message" }
        })
        pumpUntil { result != null }
        println("  $what -> $result")
        @Suppress("UNCHECKED_CAST")
        return result as? T
    }

    /**
     * One test runs all three sections in order, so an exception in one skips the ones after it.
     */
    @Test
    fun run() {
        adHost()
        pluginClient()
        game()
    }

    private fun adHost() {
        println("== ad host bridge")
        // The slot proxy answers isMuted with true and getVolume with 0.4f.
        // getMediationSplashRequestInfo returns a nested proxy whose getAdnName is "adn-1"; every
        // other method gives null.
        val slot = MediationAdSlotFunction(appObject<IMediationAdSlot>(mapOf("isMuted" to true, "getVolume" to 0.4f,
            "getMediationSplashRequestInfo" to appObject<IMediationSplashRequestInfo>(mapOf("getAdnName" to "adn-1")))))
        println("  slot muted -> ${slot.apply(query(266003))}, volume -> ${slot.apply(query(266004))}")
        // Prints only whether key 8260031 returns something, and what an unknown key such as 42
        // returns.
        println("  slot raw -> ${slot.apply(query(8260031)) != null}, unknown key -> ${slot.apply(query(42))}")
        @Suppress("UNCHECKED_CAST")
        val splash = slot.apply(query(266102)) as java.util.function.Function<Any?, Any?>
        println("  nested splash adn -> ${splash.apply(query(267001))}, app key -> '${splash.apply(query(267004))}'")
        // Sends a payload of 1 and "boring"; the proxy prints whichever callback method the
        // function calls with them.
        MediationDislikeFunction(appObject<IMediationDislikeCallback>()).apply(query(268013, 1, "boring"))
        MediationExpressRenderFunction(appObject<MediationExpressRenderListener>()).apply(query(142102, null, "no fill", 20001))
        val banner = View(app)
        // Slot 0 carries an identity function, and === prints true only if the exact view made by
        // the lambda comes back.
        println("  banner -> ${MediationNativeToBannerFunction { banner }.apply(query(266013, java.util.function.Function<Any?, Any?> { it })) === banner}")
        // Same key with neither a listener nor a payload function, to show what comes back then.
        println("  banner with missing listener -> ${MediationNativeToBannerFunction(null).apply(query(266013, null))}")
        MediationShakeViewFunction { println("    app got onDismissed") }.apply(query(270012))
        // The quotes show whether the answer without request info is empty or null.
        println("  splash info missing -> '${MediationSplashRequestInfoFunction(null).apply(query(267002))}'")
        // Only getTitleId is answered (7); key 271099 shows the answer for a key the binder
        // function does not handle.
        val binder = MediationViewBinderFunction(appObject<IMediationViewBinder>(mapOf("getTitleId" to 7)))
        println("  binder title id -> ${binder.apply(query(271022))}, unknown key -> ${binder.apply(query(271099))}")
    }

    private fun pluginClient() {
        println("== plugin service")
        val service = IPluginService.Stub.asInterface(PluginBridge.getInstance())
        // Registers under id 1 a callback that prints each state change; the same id removes it
        // later.
        service.registerStateCallback(1, PluginStateCallbackStub { pkg, state, extra ->
            println("  state $pkg $state '$extra'")
        })
        // Writes a temporary properties file naming the package and version 3; its path is passed
        // to installPlugin.
        val file = File.createTempFile("plugin", ".properties").apply { writeText("package=com.example.maps\nversion=3\n") }
        println("  install -> ${service.installPlugin("com.example.maps", file.path)}")
        println("  installed -> ${service.isPluginInstalled("com.example.maps")}, version -> ${service.getPluginVersion("com.example.maps")}")
        service.unregisterStateCallback(1)
        // Installs the same file again with no callback registered, so the output shows whether
        // any state line still prints.
        println("  after unregister, install again -> ${service.installPlugin("com.example.maps", file.path)}")
    }

    /**
     * Builds the account from the player's openId, unionId and tokenId, and signs it in.
     */
    private fun signIn(player: GameServer.Player) =
        TapTapLogin.signIn(TapTapAccount(player.openId, player.unionId, AccessToken(player.tokenId)))

    private fun game() {
        println("== game")
        // Of each player's fields, this test reads only openId, unionId, tokenId and nickname.
        val alice = GameServer.Player("u-1", "open-1", "union-1", "tok-1", "Alice", "3 小时", 1, 4)
        val bob = GameServer.Player("u-2", "open-2", "union-2", "tok-2", "Bob", "9 小时", 2, 6)
        val server = GameServer().apply {
            addPlayer(alice); addPlayer(bob); addLeaderboard("lb-1", "Distance")
        }
        // start returns the base URL. The SDK then uses it as its server URL and, with /page
        // added, as the leaderboard page URL.
        val baseUrl = server.start()
        TapTapSdk.init(app, TapTapSdkOptions("client-1", "token-1", serverUrl = baseUrl, leaderboardUrl = "$baseUrl/page"))
        TapTapLeaderboard.registerLeaderboardCallback(object : TapTapLeaderboardCallback {
            override fun onLeaderboardResult(code: Int, message: String) = println("  leaderboard callback $code $message")
        })
        println("  without sign-in:")
        // Submitted before anyone signs in. Both methods print "not reached" because neither is
        // meant to run, and nothing is pumped afterwards.
        TapTapLeaderboard.submitScores(listOf(ScoreItem("lb-1", 1)), object : ITapTapLeaderboardResponseCallback<SubmitScoresResponse> {
            override fun onSuccess(data: SubmitScoresResponse) = println("  not reached")
            override fun onFailure(code: Int, message: String) = println("  not reached")
        })
        // Bob submits 1200 and then Alice submits 900, each signing in just before. Alice is the
        // one signed in for the queries that follow.
        for ((player, score) in listOf(bob to 1200L, alice to 900L)) {
            signIn(player)
            call("${player.nickname} submits $score") { TapTapLeaderboard.submitScores(listOf(ScoreItem("lb-1", score)), it) }
        }
        // Loads the top scores of lb-1 once for every LeaderboardCollection value.
        for (collection in LeaderboardCollection.values()) {
            call("top $collection") { TapTapLeaderboard.loadLeaderboardScores("lb-1", collection, null, null, it) }
        }
        call("centred") { TapTapLeaderboard.loadPlayerCenteredScores("lb-1", LeaderboardCollection.PUBLIC, null, 3, it) }
        call("Alice's score") { TapTapLeaderboard.loadCurrentPlayerLeaderboardScore("lb-1", LeaderboardCollection.PUBLIC, null, it) }

        // setup() creates, starts and resumes a host activity, which openLeaderboard and
        // showTapUserProfile start their pages from.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        TapTapLeaderboard.openLeaderboard(activity, "lb-1", LeaderboardCollection.FRIENDS)
        // Robolectric only records the started intent, so the test builds the leaderboard activity
        // from that intent itself.
        val page = Robolectric.buildActivity(AndroidxLeaderboardActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        // Waits for the page's fragment to attach before any of its views are looked up.
        pumpUntil { page.supportFragmentManager.fragments.isNotEmpty() }
        val container = page.findViewById<ViewGroup>(com.taptap.sdk.leaderboard.androidx.R.id.webViewContainer)
        // Relies on the WebView being the first child of the first child of webViewContainer.
        val webView = (container.getChildAt(0) as ViewGroup).getChildAt(0) as WebView
        pumpUntil { shadowOf(webView).lastLoadedUrl != null }
        println("  leaderboard page loads ${shadowOf(webView).lastLoadedUrl}")

        TapTapLeaderboard.showTapUserProfile(activity, UserProfileDialogArguments(openId = bob.openId))
        // Same pattern as the leaderboard page: the profile card activity is built from the intent
        // that showTapUserProfile started.
        val card = Robolectric.buildActivity(UserProfileActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        pumpUntil { card.findViewById<TextView>(R.id.item_user_profile_follow_btn) != null }
        printCard(card)
        // Clicks follow and waits until the button text becomes 已关注, then prints the card again.
        card.findViewById<View>(R.id.item_user_profile_follow_btn).performClick()
        pumpUntil { card.findViewById<TextView>(R.id.item_user_profile_follow_btn)?.text == "已关注" }
        println("  after follow:")
        printCard(card)
        // Loads the FRIENDS collection again, so the output shows the board after following Bob.
        call("friends after following Bob") { TapTapLeaderboard.loadLeaderboardScores("lb-1", LeaderboardCollection.FRIENDS, null, null, it) }
        server.stop()
    }

    /**
     * For each item view the RecyclerView currently holds, prints every TextView text found by
     * walking that view's tree depth-first.
     */
    private fun printCard(card: Activity) {
        val list = card.findViewById<RecyclerView>(R.id.rcv)
        // childCount counts only the item views laid out now, not all adapter items, so off-screen
        // items are skipped; the tall h1000dp configuration leaves room for more of them.
        for (i in 0 until list.childCount) {
            val texts = mutableListOf<String>()
            fun collect(view: View) {
                if (view is TextView) texts += view.text.toString()
                if (view is ViewGroup) for (c in 0 until view.childCount) collect(view.getChildAt(c))
            }
            collect(list.getChildAt(i))
            println("  card item $i: $texts")
        }
    }
}
