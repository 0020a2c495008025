/*
 * Opens the leaderboard page from a game activity, as a game does. It checks what the page loads,
 * how its close button follows the page script, and how a shared image reaches the game's share
 * callback. The SDK is started with a signed-in player before each test. The share callback is
 * cleared afterwards because it is global state.
 */
package com.taptap.sdk.leaderboard

import android.graphics.Bitmap
import android.util.Base64
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.taptap.sdk.leaderboard.androidx.R
import com.taptap.sdk.leaderboard.androidx.TapTapLeaderboard
import com.taptap.sdk.leaderboard.androidx.dialog.AndroidxLeaderboardDialogFragment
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
import testsupport.TestSdk.notice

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

    /** Opens the page from a game's activity, as a game does. */
    private fun openPage() = Robolectric.buildActivity(FragmentActivity::class.java).setup().get().let { game ->
        TapTapLeaderboard.openLeaderboard(game, "lb-page", LeaderboardCollection.FRIENDS)
        // Waits for the page that the open call started and returns it.
        TestSdk.openPage(game).get()
    }

    @Test
    fun openingThePageLoadsTheLeaderboardUrlWithABridgeAndCloses() {
        val page = openPage()
        val webView = TestSdk.webView(page)

        assertTrue(page.supportFragmentManager.fragments.single() is AndroidxLeaderboardDialogFragment)
        // The collection is sent in lower case, so FRIENDS becomes friends.
        assertEquals(
            "${TestSdk.baseUrl}/page/leaderboard?leaderboard_id=lb-page&collection=friends",
            shadowOf(webView).lastLoadedUrl
        )
        val env = Json.parseToJsonElement(notice(webView, "tapEnv")!!).jsonObject
        // No share callback is set in this test, so the page is told sharing is off.
        assertEquals("false", env.getValue("IS_SHARING_ENABLED").jsonPrimitive.content)

        val close = page.findViewById<View>(R.id.leaderboard_web_close)
        notice(webView, "showNativeClose", """{"status":false}""")
        // The close button follows the status flag both ways.
        assertEquals(View.GONE, close.visibility)
        notice(webView, "showNativeClose", """{"status":true}""")
        assertEquals(View.VISIBLE, close.visibility)
        close.performClick()
        assertTrue(page.isFinishing)
    }

    @Test
    fun aSharedImageReachesTheShareCallback() {
        // The callback is set before the page opens, and with it in place the page reports sharing
        // as on.
        val shares = TestSdk.Shares().also { TapTapLeaderboard.setShareCallback(it) }
        val webView = TestSdk.webView(openPage())
        val env = Json.parseToJsonElement(notice(webView, "tapEnv")!!).jsonObject
        assertEquals("true", env.getValue("IS_SHARING_ENABLED").jsonPrimitive.content)

        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        // Plain base64 with no data URL prefix and no extension is accepted too.
        notice(webView, "openImgShareWindow", """{"base64Image":"${Base64.encodeToString(png, Base64.NO_WRAP)}"}""")
        assertTrue(File(shares.paths.single()).exists())

        notice(webView, "openImgShareWindow", """{"fileExtension":"png"}""")
        // A call with no image reaches the callback as an error with this message.
        assertEquals("base64 image is null", shares.errors.single().message)
    }
}
