/*
 * Calls the web bridge's handlers on a real leaderboard page, the way the page's own script would.
 * It checks what each handler answers and what it does to the device and the page. Each test opens
 * the page for a signed-in player through the public openLeaderboard entry and reaches the page's
 * WebView. notice sends one handler call with optional JSON data and returns the answer text. The
 * share callback is global, so it is cleared after each test.
 */
package com.taptap.sdk.components.androidx.webview

import android.content.Context
import android.graphics.Bitmap
import android.util.Base64
import android.view.View
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import com.taptap.sdk.components.androidx.webview.jsbridge.JSHandler
import com.taptap.sdk.components.androidx.webview.jsbridge.data.request.JS2NativeRequest
import com.taptap.sdk.components.androidx.webview.jsbridge.data.response.JS2NativeResponse
import com.taptap.sdk.components.androidx.webview.jsbridge.delegate.JavascriptInterfaceDelegate
import com.taptap.sdk.leaderboard.androidx.R
import com.taptap.sdk.leaderboard.androidx.TapTapLeaderboard
import com.taptap.sdk.leaderboard.androidx.dialog.AndroidxLeaderboardActivity
import com.taptap.sdk.leaderboard.data.request.LeaderboardCollection
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.CountDownLatch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import testsupport.TestSdk

/** The bridge's calls, made on the leaderboard page as a game opens it. */
@RunWith(RobolectricTestRunner::class)
class JsBridgeTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var page: AndroidxLeaderboardActivity
    private lateinit var webView: WebView

    @Before
    fun setUp() {
        // The SDK is started and a player signed in before the page opens; the common parameters
        // later carry that player's token.
        TestSdk.start()
        TestSdk.signIn(TestSdk.alice)
        val game = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        TapTapLeaderboard.openLeaderboard(game, "lb-bridge", LeaderboardCollection.PUBLIC)
        page = TestSdk.openPage(game).get()
        webView = TestSdk.webView(page)
    }

    @After
    fun tearDown() {
        TapTapLeaderboard.setShareCallback(null)
    }

    private fun notice(handler: String, data: String? = null) = TestSdk.notice(webView, handler, data)

    private fun json(text: String?) = Json.parseToJsonElement(text!!).jsonObject

    @Test
    fun tapEnvDescribesTheDevice() {
        val env = json(notice("tapEnv"))
        assertEquals(
            setOf("MANUFACTURER", "MODEL", "VERSION_RELEASE", "VERSION_SDK_INT", "VN_NAME", "LOC", "LANG", "THEME",
                "ORIENTATION", "IS_SHARING_ENABLED"),
            env.keys
        )
        assertEquals("4.10.2", env.getValue("VN_NAME").jsonPrimitive.content)
    }

    @Test
    fun commonParamsCarryTheClientAndThePlayersTokenWhichTheLogDoesNot() {
        ShadowLog.clear()
        val params = json(notice("getCommonParams", "{}"))
        // Any log line holding either token value fails the test, and the failure message lists
        // those lines.
        val leaks = ShadowLog.getLogs().filter { "token-1" in it.msg || "tok-alice" in it.msg }
        assertTrue(leaks.joinToString { it.msg }, leaks.isEmpty())
        assertEquals("client-1", params.getValue("client_id").jsonPrimitive.content)
        // The access token arrives as a JSON string nested inside the answer, not as an object.
        assertEquals("""{"kid":"tok-alice"}""", params.getValue("access_token").jsonPrimitive.content)
        assertTrue(params.getValue("device_id").jsonPrimitive.content.isNotEmpty())
    }

    @Test
    fun showNativeCloseWithoutDataShowsTheButton() {
        notice("showNativeClose", """{"status":false}""")
        // A call with no data shows the button, even right after a hide.
        notice("showNativeClose")
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.leaderboard_web_close).visibility)
    }

    @Test
    fun sharedImageIsSavedUnderSharedImagesAndABadExtensionIsRefused() {
        val shares = TestSdk.Shares().also { TapTapLeaderboard.setShareCallback(it) }
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        // The image is sent as a data URL with its type prefix, which the handler accepts.
        val base64 = "data:image/png;base64," + Base64.encodeToString(png, Base64.NO_WRAP)

        notice("openImgShareWindow", """{"base64Image":"$base64","fileExtension":"jpg"}""")
        val saved = File(shares.paths.single())
        // The saved file lands in shared_images under the app's files directory.
        assertEquals(File(context.filesDir, "shared_images"), saved.parentFile)
        assertTrue(saved.length() > 0)

        // An extension containing path parts is refused. The error reaches the share callback
        // instead of a path.
        notice("openImgShareWindow", """{"base64Image":"$base64","fileExtension":"/../../escape"}""")
        assertTrue(shares.errors.toString(), shares.errors.single() is IllegalArgumentException)
    }

    @Test
    fun chunkedImageIsReassembledAndTheResultReachesThePage() {
        // Byte values run from 0 to 255 and then wrap, so the comparison catches chunks put back
        // in the wrong place.
        val bytes = ByteArray(300) { it.toByte() }
        val parts = listOf(bytes.copyOfRange(0, 100), bytes.copyOfRange(100, 200), bytes.copyOfRange(200, 300))
        // Chunks are sent out of order, so reassembly has to follow chunkIndex rather than arrival
        // order.
        for (index in listOf(2, 0, 1)) {
            val data = Base64.encodeToString(parts[index], Base64.NO_WRAP)
            notice("saveImage", """{"imageId":"img1","chunkIndex":$index,"totalChunks":3,"data":"$data"}""")
        }
        // The result is reported to the page by evaluated script after the save, so the test waits
        // for that script.
        TestSdk.pumpUntil { shadowOf(webView).lastEvaluatedJavascript != null }

        assertArrayEquals(bytes, File(context.filesDir, "saved_images/img1.png").readBytes())
        val script = shadowOf(webView).lastEvaluatedJavascript
        // The result object is embedded as escaped JSON text inside the script, hence the escaped
        // quotes.
        assertTrue(script, script.contains("onImageSaveResult") && script.contains("\\\"success\\\":true"))

        // Index 3 falls outside 0 to 2 for three chunks, so the page is told the save failed.
        notice("saveImage", """{"imageId":"img2","chunkIndex":3,"totalChunks":3,"data":"AA=="}""")
        TestSdk.pumpUntil { shadowOf(webView).lastEvaluatedJavascript.contains("img2") }
        assertTrue(shadowOf(webView).lastEvaluatedJavascript.contains("\\\"success\\\":false"))
    }

    @Test
    fun failedOrDuplicateCallsAnswerWithoutRunningTheHandlerTwice() {
        // An unknown handler name answers null.
        assertNull(notice("noSuchHandler", "{}"))
        val started = CountDownLatch(1)
        val release = CountDownLatch(1)
        var runs = 0
        val slow = object : JSHandler {
            override val action = "slow"
            override val context = this@JsBridgeTest.context
            override suspend fun handle(request: JS2NativeRequest): JS2NativeResponse {
                // The handler blocks on release, so a second call can arrive while the first is
                // still running.
                runs++
                started.countDown()
                release.await()
                return JS2NativeResponse(true, "done")
            }
        }
        TapSDKWebViewFactory.Builder(webView).registerJSBridgeHandler(slow)
        val bridge = shadowOf(webView).getJavascriptInterface(TapSDKWebViewFactory.JS_BRIDGE_NAME) as JavascriptInterfaceDelegate
        // Text that is not JSON, and null, both answer null.
        assertNull(bridge.notice("not json"))
        assertNull(bridge.notice(null))

        val params = """{"callbackId":"cb","handlerName":"slow"}"""
        var first: String? = null
        // The first call runs on its own thread because notice waits for the handler's answer.
        val thread = Thread { first = bridge.notice(params) }.apply { start() }
        started.await()
        // A repeat of the same callbackId while the first call is running is answered at once, and
        // the handler is not run again.
        assertEquals("""{"success": true, "message": "duplicate request ignored"}""", bridge.notice(params))
        release.countDown()
        thread.join()
        // The first call answers with the handler's message.
        assertEquals("done", first)
        assertEquals(1, runs)
        // Once the first call has finished, the same parameters are accepted again.
        assertNotNull(bridge.notice(params))
    }
}
