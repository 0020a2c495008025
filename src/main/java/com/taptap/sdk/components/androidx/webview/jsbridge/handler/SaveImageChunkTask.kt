/*
 * Collects an image sent from the web page as indexed chunks and, once every chunk has arrived,
 * has SaveImageHandler save it and reports the result through the JSContext. Each request runs its
 * own SaveImageChunkTask. All tasks share the handler's imageChunks and imageStartTimes maps, and
 * each map is guarded by synchronizing on the map itself. Invalid indices, save failures and
 * exceptions are answered with a failed status, while duplicate chunks are only logged.
 */
package com.taptap.sdk.components.androidx.webview.jsbridge.handler

import android.util.Log
import com.taptap.sdk.components.androidx.webview.jsbridge.JSContext
import com.taptap.sdk.components.androidx.webview.jsbridge.data.request.ImageChunk
import com.taptap.sdk.components.androidx.webview.jsbridge.data.request.SaveImageRequest
import com.taptap.sdk.components.androidx.webview.jsbridge.data.response.ImageSaveStatusData

internal class SaveImageChunkTask(
    private val request: SaveImageRequest,
    private val handler: SaveImageHandler,
    private val jsContext: JSContext
) {
    
    /**
     * Validates the index, records when the image was first seen, stores the chunk, and saves the
     * image once it is complete. An image keeps its cache entries until its last chunk arrives and
     * the save finishes.
     */
    suspend fun run() {
        val imageId = request.imageId
        val chunkIndex = request.chunkIndex
        
        // 验证分片索引
        if (chunkIndex < 0) {
            Log.e("SaveImageHandler", "无效的分片索引: $chunkIndex, imageId: $imageId")
            handler.notifyImageSaveResult(jsContext, ImageSaveStatusData(imageId, false, false))
            return
        }
        
        // 验证分片索引范围
        if (request.totalChunks > 0 && chunkIndex >= request.totalChunks) {
            // With totalChunks 4, index 4 fails here while indices 0 to 3 pass. A totalChunks of
            // zero or below skips this bound entirely.
            Log.e("SaveImageHandler", "分片索引超出范围: $chunkIndex >= ${request.totalChunks}, imageId: $imageId")
            handler.notifyImageSaveResult(jsContext, ImageSaveStatusData(imageId, false, false))
            return
        }
        
        try {
            // 记录开始时间
            synchronized(handler.imageStartTimes) {
                // Only the first chunk of an image sets the start time, so later chunks keep the
                // original timestamp.
                if (!handler.imageStartTimes.containsKey(imageId)) {
                    handler.imageStartTimes[imageId] = System.currentTimeMillis()
                }
            }
            
            // 清理超时的分片缓存
            handler.cleanupTimeoutChunks()

            // The reducer returns a copy with this index mapped to the request's data, so the
            // cached ImageChunk is unchanged until the map entry is replaced.
            val sliceRecord = newRecord(chunkIndex, request)
            
            // 获取或创建 ImageChunk，并在同一锁内添加分片、更新缓存
            val updatedChunk = synchronized(handler.imageChunks) {
                // Lookup, duplicate check and write all happen under one lock. This stops two
                // chunks of the same image from both reading the old ImageChunk, which would lose
                // one update.
                val imageChunk = handler.imageChunks[imageId] ?: ImageChunk(
                    request.totalChunks,
                    mimeType = request.mimeType,
                    saveAlbum = request.saveAlbum
                )

                // 检查是否重复接收（必须在 reduce 之前检查）
                if (imageChunk.receivedChunks.containsKey(chunkIndex)) {
                    Log.w("SaveImageHandler", "重复接收分片: index=$chunkIndex, imageId=$imageId")
                    // Because synchronized is inline, this returns from run() itself. A duplicate
                    // therefore neither triggers a save nor sends any result to the page.
                    return
                } else {
                    // 添加分片
                    val newChunk = imageChunk.reduce(sliceRecord)

                    // 更新缓存
                    handler.imageChunks[imageId] = newChunk
                    newChunk
                }
            }

            Log.d("SaveImageHandler", "接收分片: imageId=$imageId, index=$chunkIndex, 已接收=${updatedChunk.receivedCount}/${request.totalChunks}")

            // 检查是否收齐所有分片
            if (updatedChunk.isComplete) {
                Log.i("SaveImageHandler", "所有分片接收完成，开始保存图片: $imageId")
                try {
                    // The save runs outside the imageChunks lock, so chunks of other images are
                    // not blocked while it runs.
                    val saveResult = handler.saveImage(updatedChunk, imageId)
                    handler.notifyImageSaveResult(jsContext, saveResult)
                } catch (e: Exception) {
                    Log.e("SaveImageHandler", "图片保存失败: $imageId", e)
                    handler.notifyImageSaveResult(jsContext, ImageSaveStatusData(imageId, false, false))
                } finally {
                    // Runs on success, failure and exception alike, so a completed image never
                    // stays cached.
                    clearImageCache(imageId)
                }
            } else {
                // 显示进度
                val missingIndices = updatedChunk.getMissingChunkIndices()
                // Missing indices are logged only when one to five remain, which keeps logs short
                // for large images.
                if (missingIndices.isNotEmpty() && missingIndices.size <= 5) {
                    Log.d("SaveImageHandler", "等待分片: imageId=$imageId, 缺失索引=${missingIndices.take(5)}")
                }
            }
        } catch (e: Exception) {
            // Catches failures from the cleanup, merge or logging above and reports the image as
            // not saved.
            Log.e("SaveImageHandler", "处理分片时发生异常: imageId=$imageId, chunkIndex=$chunkIndex", e)
            handler.notifyImageSaveResult(jsContext, ImageSaveStatusData(imageId, false, false))
        }
    }

    /**
     * 生成把当前分片加入记录的 reducer
     */
    private fun newRecord(chunkIndex: Int, request: SaveImageRequest): (ImageChunk) -> ImageChunk = { chunk ->
        chunk.copy(receivedChunks = chunk.receivedChunks + (chunkIndex to request.data))
    }
    
    /**
     * 清理图片块缓存
     */
    private fun clearImageCache(imageId: String) {
        // Removes both entries, each under its own map's lock, matching the locks used in run().
        synchronized(handler.imageChunks) {
            handler.imageChunks.remove(imageId)
        }
        synchronized(handler.imageStartTimes) {
            handler.imageStartTimes.remove(imageId)
        }
        Log.d("SaveImageHandler", "清理图片块缓存: $imageId")
    }
}
