package com.taptap.sdk.leaderboard

import android.graphics.Bitmap
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import com.taptap.sdk.components.androidx.webview.TapSDKWebViewFactory
import com.taptap.sdk.components.androidx.webview.jsbridge.delegate.JavascriptInterfaceDelegate
import com.taptap.sdk.leaderboard.androidx.R
import com.taptap.sdk.leaderboard.androidx.TapTapLeaderboard
import com.taptap.sdk.leaderboard.androidx.dialog.AndroidxLeaderboardActivity
import com.taptap.sdk.leaderboard.androidx.dialog.AndroidxLeaderboardDialogFragment
import com.taptap.sdk.leaderboard.callback.ITapTapLeaderboardShareCallback
import com.taptap.sdk.leaderboard.data.request.LeaderboardCollection
import java.io.ByteArrayOutputStream
import java.io.File
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.TestSdk

@RunWith(RobolectricTestRunner::class)
class LeaderboardPageTest {

    @Before
    fun setUp() {
        TestSdk.start()
        TestSdk.signIn(TestSdk.alice)
    }

    @After
    fun tearDown() {
        TapTapLeaderboard.setShareCallback(null)
    }

    /** Opens the page from a game's activity and returns the page's activity with its WebView. */
    private fun openPage(): Pair<AndroidxLeaderboardActivity, WebView> {
        val game = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        TapTapLeaderboard.openLeaderboard(game, "lb-page", LeaderboardCollection.FRIENDS)
        val intent = shadowOf(game).nextStartedActivity
        val page = Robolectric.buildActivity(AndroidxLeaderboardActivity::class.java, intent).setup().get()
        TestSdk.pumpUntil { page.supportFragmentManager.fragments.isNotEmpty() }
        val container = page.findViewById<ViewGroup>(R.id.webViewContainer)
        val webView = (container.getChildAt(0) as ViewGroup).getChildAt(0) as WebView
        TestSdk.pumpUntil { shadowOf(webView).lastLoadedUrl != null }
        return page to webView
    }

    private fun notice(webView: WebView, handler: String, data: String = "{}") = TestSdk.offMain {
        (shadowOf(webView).getJavascriptInterface(TapSDKWebViewFactory.JS_BRIDGE_NAME) as JavascriptInterfaceDelegate)
            .notice("""{"callbackId":"1","handlerName":"$handler","data":$data}""")
    }

    @Test
    fun openingThePageLoadsTheLeaderboardUrlWithABridgeAndCloses() {
        val (page, webView) = openPage()

        assertTrue(page.supportFragmentManager.fragments.single() is AndroidxLeaderboardDialogFragment)
        assertEquals(
            "${TestSdk.baseUrl}/page/leaderboard?leaderboard_id=lb-page&collection=friends",
            shadowOf(webView).lastLoadedUrl
        )
        val env = Json.parseToJsonElement(notice(webView, "tapEnv")!!).jsonObject
        assertEquals("false", env.getValue("IS_SHARING_ENABLED").jsonPrimitive.content)

        val close = page.findViewById<View>(R.id.leaderboard_web_close)
        notice(webView, "showNativeClose", """{"status":false}""")
        assertEquals(View.GONE, close.visibility)
        notice(webView, "showNativeClose", """{"status":true}""")
        close.performClick()
        assertTrue(page.isFinishing)
    }

    @Test
    fun aSharedImageReachesTheShareCallback() {
        val paths = mutableListOf<String>()
        val errors = mutableListOf<Throwable>()
        TapTapLeaderboard.setShareCallback(object : ITapTapLeaderboardShareCallback {
            override fun onShareSuccess(localPath: String) {
                paths += localPath
            }

            override fun onShareFailed(error: Throwable) {
                errors += error
            }
        })
        val (_, webView) = openPage()
        val env = Json.parseToJsonElement(notice(webView, "tapEnv")!!).jsonObject
        assertEquals("true", env.getValue("IS_SHARING_ENABLED").jsonPrimitive.content)

        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        notice(webView, "openImgShareWindow", """{"base64Image":"${Base64.encodeToString(png, Base64.NO_WRAP)}"}""")
        assertTrue(File(paths.single()).exists())

        notice(webView, "openImgShareWindow", """{"fileExtension":"png"}""")
        assertEquals("base64 image is null", errors.single().message)
    }
}
