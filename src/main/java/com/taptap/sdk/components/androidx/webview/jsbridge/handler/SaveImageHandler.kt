/*
 * Receives an image from the page's JS bridge in pieces: handle decodes each call's data into a
 * SaveImageRequest and passes it, this handler and the caller's JS context to SaveImageChunkTask.
 * The maps, the timeout sweep, the disk save and the result callback are internal, so other code
 * in the module can drive them, while the album write stays private. An activity must create a
 * launcher with createPermissionLauncher and pass it to setPermissionLauncher before an album save
 * can ask for storage permission.
 */
package com.taptap.sdk.components.androidx.webview.jsbridge.handler

import android.Manifest
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.webkit.MimeTypeMap
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import com.taptap.sdk.components.androidx.webview.jsbridge.JSContext
import com.taptap.sdk.components.androidx.webview.jsbridge.JSHandler
import com.taptap.sdk.components.androidx.webview.jsbridge.data.request.ImageChunk
import com.taptap.sdk.components.androidx.webview.jsbridge.data.request.JS2NativeRequest
import com.taptap.sdk.components.androidx.webview.jsbridge.data.request.SaveImageRequest
import com.taptap.sdk.components.androidx.webview.jsbridge.data.response.ImageSaveStatusData
import com.taptap.sdk.components.androidx.webview.jsbridge.data.response.JS2NativeResponse
import java.io.File
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Saves an image that the page sends in base64 chunks: once every chunk is in, the image is
 * written under the app's files (and to the device's pictures when asked) and the page is told.
 */
class SaveImageHandler(
    override val action: String,
    override val context: Context,
) : JSHandler {

    /**
     * Chunks by image id; cleanupTimeoutChunks locks on this map object when it removes from it.
     */
    internal val imageChunks = HashMap<String, ImageChunk>()
    /**
     * Epoch milliseconds of each image's first chunk, by image id; cleanupTimeoutChunks locks on
     * this map object too.
     */
    internal val imageStartTimes = HashMap<String, Long>()

    private var permissionLauncher: ActivityResultLauncher<String>? = null

    override suspend fun handle(request: JS2NativeRequest): JS2NativeResponse {
        val saveRequest = Json.decodeFromString<SaveImageRequest>(request.data)
        // A malformed payload makes the decode above throw, so the task never runs for it.
        SaveImageChunkTask(saveRequest, this, request.context).run()
        return JS2NativeResponse(true)
    }

    /**
     * registerForActivityResult must run before the activity is started, so call this while it is
     * being created; the result is only logged, so a grant does not redo the save that asked.
     */
    fun createPermissionLauncher(activity: ComponentActivity): ActivityResultLauncher<String> =
        activity.registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            Log.i(TAG, "storage permission granted: $granted")
        }

    fun setPermissionLauncher(launcher: ActivityResultLauncher<String>) {
        permissionLauncher = launcher
    }

    /** Drops the chunks of images whose first chunk came more than CHUNK_TIMEOUT_MS ago. */
    internal fun cleanupTimeoutChunks() {
        val now = System.currentTimeMillis()
        val expired = synchronized(imageStartTimes) {
            // filterValues builds a new map, so removing from imageStartTimes while walking its
            // keys does not trip concurrent modification; with a start of 1000 and now 62000,
            // 61000 > 60000 expires the image, while a gap of exactly 60000 does not.
            imageStartTimes.filterValues { now - it > CHUNK_TIMEOUT_MS }.keys.onEach { imageStartTimes.remove(it) }
        }
        synchronized(imageChunks) {
            expired.forEach { imageChunks.remove(it) }
        }
    }

    internal fun saveImage(chunk: ImageChunk, imageId: String): ImageSaveStatusData {
        // A MIME type with no known extension falls back to png, giving imageId.png.
        val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(chunk.mimeType) ?: "png"
        val dir = File(context.filesDir, IMAGE_DIR).apply { mkdirs() }
        val file = File(dir, "$imageId.$extension")
        chunk.decodeToFile(file)
        // Short-circuit: saveToAlbum runs only when the chunk asks for it, and an album failure
        // still reports the file as saved.
        val savedToAlbum = chunk.saveAlbum && saveToAlbum(file, chunk.mimeType)
        return ImageSaveStatusData(imageId, true, savedToAlbum)
    }

    internal fun notifyImageSaveResult(jsContext: JSContext, result: ImageSaveStatusData) {
        jsContext.callJS("onImageSaveResult", Json.encodeToString(result))
    }

    private fun saveToAlbum(file: File, mimeType: String): Boolean {
        // Before Android 10 an album write needs WRITE_EXTERNAL_STORAGE: without it, ask through
        // the launcher if one is set and give up on this image.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED
        ) {
            permissionLauncher?.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            return false
        }
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, file.name)
            put(MediaStore.Images.Media.MIME_TYPE, mimeType)
            // RELATIVE_PATH exists only from Android 10; on earlier versions MediaStore picks the
            // folder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
            }
        }
        val resolver = context.contentResolver
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return false
        val out = resolver.openOutputStream(uri) ?: return false
        // use closes both streams even when the copy throws, and that exception then leaves
        // saveImage.
        out.use { stream -> file.inputStream().use { it.copyTo(stream) } }
        return true
    }

    private companion object {
        const val TAG = "SaveImageHandler"
        const val IMAGE_DIR = "saved_images"
        const val CHUNK_TIMEOUT_MS = 60_000L
    }
}
