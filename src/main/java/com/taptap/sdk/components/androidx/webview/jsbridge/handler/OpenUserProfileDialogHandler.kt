/*
 * Decodes the page's JSON into UserProfileDialogArguments and passes them to callback on the main
 * thread.
 */
package com.taptap.sdk.components.androidx.webview.jsbridge.handler

import android.content.Context
import com.taptap.sdk.components.androidx.webview.jsbridge.JSHandler
import com.taptap.sdk.components.androidx.webview.jsbridge.data.request.JS2NativeRequest
import com.taptap.sdk.components.androidx.webview.jsbridge.data.response.JS2NativeResponse
import com.taptap.sdk.leaderboard.data.model.UserProfileDialogArguments
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

/**
 * Opens the profile card of the player that the page names (open_id, union_id).
 */
class OpenUserProfileDialogHandler(
    override val action: String,
    override val context: Context,
    private val callback: (UserProfileDialogArguments) -> Unit,
) : JSHandler {

    override suspend fun handle(request: JS2NativeRequest): JS2NativeResponse {
        // Unknown keys are ignored. Malformed JSON or a missing required field throws, so handle
        // fails before callback runs.
        val arguments = Json { ignoreUnknownKeys = true }.decodeFromString<UserProfileDialogArguments>(request.data)
        // handle suspends here until callback has run on the main thread.
        withContext(Dispatchers.Main) {
            callback(arguments)
        }
        // Once the callback returns, the response is success with no data for the page.
        return JS2NativeResponse(true)
    }
}
