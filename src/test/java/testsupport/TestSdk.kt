package testsupport

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebView
import java.time.Duration
import com.taptap.sdk.components.androidx.webview.TapSDKWebViewFactory
import com.taptap.sdk.components.androidx.webview.jsbridge.delegate.JavascriptInterfaceDelegate
import com.taptap.sdk.initializer.api.TapTapSdk
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions
import com.taptap.sdk.leaderboard.androidx.R
import com.taptap.sdk.leaderboard.androidx.dialog.AndroidxLeaderboardActivity
import com.taptap.sdk.leaderboard.callback.ITapTapLeaderboardResponseCallback
import com.taptap.sdk.leaderboard.callback.ITapTapLeaderboardShareCallback
import com.taptap.sdk.login.api.AccessToken
import com.taptap.sdk.login.api.TapTapAccount
import com.taptap.sdk.login.api.TapTapLogin
import gameserver.GameServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * One game server replacement and one SDK start for all tests in a Robolectric sandbox.
 */
object TestSdk {
    val alice = GameServer.Player("u-alice", "open-alice", "union-alice", "tok-alice", "Alice", "12 小时", 3, 10)
    val bob = GameServer.Player("u-bob", "open-bob", "union-bob", "tok-bob", "Bob", "1 小时", 2, 5, hasPlatinum = true)
    val carol = GameServer.Player("u-carol", "open-carol", "union-carol", "tok-carol", "Carol")
    val gone = GameServer.Player("u-gone", "open-gone", "union-gone", "tok-gone", "Gone", isDeleted = true)

    val server = GameServer(pageSize = 2).apply {
        listOf(alice, bob, carol, gone).forEach { addPlayer(it) }
    }
    /**
     * The server starts on the first read of baseUrl, once for all tests in the sandbox.
     */
    val baseUrl by lazy { server.start() }

    fun start() {
        TapTapSdk.init(
            RuntimeEnvironment.getApplication(),
            TapTapSdkOptions("client-1", "token-1", serverUrl = baseUrl, leaderboardUrl = "$baseUrl/page/leaderboard")
        )
    }

    fun signIn(player: GameServer.Player) =
        TapTapLogin.signIn(TapTapAccount(player.openId, player.unionId, AccessToken(player.tokenId)))

    /** Runs the main looper until [done] or 10 s pass. */
    fun pumpUntil(done: () -> Boolean) {
        // The deadline is wall time. On timeout this returns without failing, and the caller's own
        // assertions report it.
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            // Each round moves the looper clock by 20 ms and sleeps 5 ms of real time, so other
            // threads, such as the game server's, can make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(5)
        }
    }

    /** Runs [block] on another thread while the main looper runs, as a WebView's JS bridge thread does. */
    fun <T> offMain(block: () -> T): T {
        var result: Result<T>? = null
        // The block runs off the main thread while this thread keeps pumping, so any work it posts
        // to the main thread can run before it returns. Its exception is rethrown here.
        Thread { result = runCatching(block) }.start()
        pumpUntil { result != null }
        // If the block is still running after the 10 s, result is null and this throws.
        return result!!.getOrThrow()
    }

    /** Starts the leaderboard page that [from] asked for and waits until its WebView has loaded. */
    fun openPage(from: Activity) =
        Robolectric.buildActivity(AndroidxLeaderboardActivity::class.java, shadowOf(from).nextStartedActivity).setup()
            .also { page ->
                pumpUntil { page.get().findViewById<ViewGroup>(R.id.webViewContainer).childCount > 0 }
                // This waits first for the WebView to be added, then for it to load a URL.
                pumpUntil { shadowOf(webView(page.get())).lastLoadedUrl != null }
            }

    /** The page's WebView, inside the progress container. */
    fun webView(page: Activity) =
        (page.findViewById<ViewGroup>(R.id.webViewContainer).getChildAt(0) as ViewGroup).getChildAt(0) as WebView

    /** The page's call window.TapSDKBridge.notice(JSON), made on the bridge's own thread. */
    fun notice(webView: WebView, handler: String, data: String? = null): String? = offMain {
        (shadowOf(webView).getJavascriptInterface(TapSDKWebViewFactory.JS_BRIDGE_NAME) as JavascriptInterfaceDelegate)
            .notice("""{"callbackId":"1","handlerName":"$handler"${data?.let { ",\"data\":$it" } ?: ""}}""")
    }

    /** A share callback that keeps what reaches it. */
    class Shares : ITapTapLeaderboardShareCallback {
        val paths = mutableListOf<String>()
        val errors = mutableListOf<Throwable>()

        override fun onShareSuccess(localPath: String) {
            paths += localPath
        }

        override fun onShareFailed(error: Throwable) {
            errors += error
        }
    }

    class Outcome<T> : ITapTapLeaderboardResponseCallback<T> {
        var data: T? = null
        var failure: Pair<Int, String>? = null
        /**
         * A success that delivers null never counts as done, so await would wait its full 10 s.
         */
        val done get() = data != null || failure != null

        override fun onSuccess(data: T) {
            this.data = data
        }

        override fun onFailure(code: Int, message: String) {
            failure = code to message
        }
    }

    /** Makes a call with a callback and waits for its outcome on the main thread. */
    fun <T> await(call: (ITapTapLeaderboardResponseCallback<T>) -> Unit): Outcome<T> {
        val outcome = Outcome<T>()
        call(outcome)
        // This returns after 10 s even if no outcome arrived. Callers such as setUp do not check
        // the result.
        pumpUntil { outcome.done }
        return outcome
    }
}
