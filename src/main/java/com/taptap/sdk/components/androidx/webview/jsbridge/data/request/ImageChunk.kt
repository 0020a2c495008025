/*
 * Holds the Base64 pieces of one image keyed by index, reports which indices are absent, and
 * writes the decoded bytes once gathered.
 */
package com.taptap.sdk.components.androidx.webview.jsbridge.data.request

import android.util.Base64
import java.io.File
import java.io.IOException

internal data class ImageChunk(
    val totalChunks: Int = 0,
    val receivedChunks: Map<Int, String> = emptyMap(),
    val mimeType: String = "image/png",
    val saveAlbum: Boolean = false
) {
    /**
     * The reducer receives a copy, and its result is returned as the new state.
     */
    fun reduce(reducer: (ImageChunk) -> ImageChunk): ImageChunk = reducer(copy())

    /**
     * With totalChunks 0 or 1 only key 0 counts; with 3, keys 0, 1 and 2 must exist, and extra
     * keys are ignored.
     */
    val isComplete: Boolean
        get() = if (totalChunks <= 1) receivedChunks.containsKey(0)
        else (0 until totalChunks).all { it in receivedChunks.keys }

    val receivedCount: Int
        get() = receivedChunks.size

    // Chunks are concatenated in index order after Base64-decoding each one
    @Throws(IOException::class)
    fun decodeToFile(outputFile: File) {
        val sortedChunks = receivedChunks.toSortedMap()
        var allBytes = ByteArray(0)
        sortedChunks.values.forEach { chunk ->
            allBytes += Base64.decode(chunk, Base64.DEFAULT)
        }
        outputFile.writeBytes(allBytes)
    }

    fun getMissingChunkIndices(): List<Int> {
        // Unlike isComplete, counts of 0 or 1 report nothing missing even without key 0.
        if (totalChunks <= 1) return emptyList()
        return (0 until totalChunks).filter { it !in receivedChunks.keys }
    }
}
