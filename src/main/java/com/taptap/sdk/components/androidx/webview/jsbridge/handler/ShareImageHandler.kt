/*
 * Handles a JS bridge request that carries a base64 image: it parses the JSON payload, decodes the
 * image into a Bitmap, writes it as a JPEG file under the app's files directory, and reports the
 * file path or the error through the two callbacks. A shared map, keyed by the string hash of the
 * base64 text and holding a start time, makes a second request for the same image return at once
 * while the first is still in progress. The entry is removed when processing ends, and entries
 * older than 30 seconds are dropped at the start of each call. The page always gets a success
 * response; the real outcome reaches the host only through onShareSuccess or onShareFailed.
 */
package com.taptap.sdk.components.androidx.webview.jsbridge.handler

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import android.util.Log
import com.taptap.sdk.components.androidx.webview.jsbridge.JSHandler
import com.taptap.sdk.components.androidx.webview.jsbridge.data.request.JS2NativeRequest
import com.taptap.sdk.components.androidx.webview.jsbridge.data.request.ShareImageRequest
import com.taptap.sdk.components.androidx.webview.jsbridge.data.response.JS2NativeResponse
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

/**
 * 分享图片处理器：负责将 base64 图片转换并保存到本地
 * 
 * 特性：
 * - 防重复提交：使用图片内容的 hash 作为唯一标识符，防止同一图片被重复处理
 * - 线程安全：使用 ConcurrentHashMap 和 AtomicLong 确保并发安全
 * - 自动清理：30秒后自动清理超时的请求记录，防止内存泄漏
 * - 详细的日志记录：便于问题追踪和调试
 */
class ShareImageHandler(
    override val action: String,
    override val context: Context,
    private val onShareSuccess: (String) -> Unit,
    private val onShareFailed: (throwable: Throwable) -> Unit,
) : JSHandler {
    
    // 正在处理的分享请求 hash 集合，防止重复提交
    private val processingRequests = ConcurrentHashMap<String, Long>()
    
    // 请求ID生成器
    private val requestIdCounter = AtomicLong(0)

    /**
     * All work runs inside withContext(Dispatchers.IO), so both callbacks are invoked on an IO
     * dispatcher thread, not the caller's.
     */
    override suspend fun handle(request: JS2NativeRequest): JS2NativeResponse {
        // Used only in log lines; the per-instance counter plus the millisecond time keeps it
        // distinct for each call.
        val requestId = "share_${requestIdCounter.incrementAndGet()}_${System.currentTimeMillis()}"
        
        return withContext(Dispatchers.IO) {
            try {
                // 清理过期的请求记录
                cleanupTimeoutRequests()
                
                // A parse error or a null base64Image lands in the outer catch and calls
                // onShareFailed; no map entry exists yet, so there is nothing to release.
                val shareRequest = Json.decodeFromString<ShareImageRequest>(request.data)
                val base64Image = checkNotNull(shareRequest.base64Image) { "base64 image is null" }
                
                // 生成图片内容的 hash 作为唯一标识符
                val imageHash = base64Image.hashCode().toString()
                val currentTime = System.currentTimeMillis()
                
                // 检查是否已经在处理相同的图片分享请求
                val existingTimestamp = processingRequests.putIfAbsent(imageHash, currentTime)
                // putIfAbsent is atomic, so when two calls carry the same hash only one gets null
                // and proceeds; the other returns success without calling either callback.
                if (existingTimestamp != null) {
                    Log.w(TAG, "检测到重复的图片分享请求: hash=$imageHash, 忽略重复请求")
                    return@withContext JS2NativeResponse(true)
                }
                
                Log.d(TAG, "开始处理图片分享请求: requestId=$requestId, hash=$imageHash")
                
                // The inner try exists so that finally releases the hash even when decoding or
                // saving throws; otherwise the same image would be refused until the 30 second
                // cleanup removed it.
                try {
                    // 转换 base64 图片为 Bitmap
                    val bitmap = convertBase64ToBitmap(base64Image)
                    
                    // 保存图片到应用内部存储
                    val savedFile = saveImageToInternalStorage(bitmap, shareRequest.fileExtension)
                    
                    Log.i(TAG, "图片分享成功: requestId=$requestId, path=${savedFile.absolutePath}")
                    onShareSuccess(savedFile.absolutePath)
                    
                } catch (t: Throwable) {
                    Log.e(TAG, "图片分享失败: requestId=$requestId", t)
                    onShareFailed(t)
                } finally {
                    // 无论成功还是失败，都要移除处理记录
                    processingRequests.remove(imageHash)
                    Log.d(TAG, "完成图片分享请求处理: requestId=$requestId")
                }
                
            } catch (t: Throwable) {
                Log.e(TAG, "处理分享请求时发生异常: requestId=$requestId", t)
                onShareFailed(t)
            }
            // Reached after success, after a handled failure and after an outer failure alike, so
            // the page cannot tell them apart.
            JS2NativeResponse(true)
        }
    }

    
    /**
     * 将 base64 图片转换为 Bitmap
     */
    @Throws(IllegalArgumentException::class)
    private fun convertBase64ToBitmap(base64Data: String): Bitmap {
        // 移除 data:image/xxx;base64, 前缀
        val base64Image = base64Data.replace("data:image/\\w+;base64,".toRegex(), "")
        
        // 解码 base64
        val imageBytes = Base64.decode(base64Image, Base64.DEFAULT)
        
        // 转换为 Bitmap
        return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
    }
    
    /**
     * 保存图片到应用内部存储
     */
    @Throws(IOException::class)
    private fun saveImageToInternalStorage(bitmap: Bitmap, imageSuffix: String): File {
        // 创建图片存储目录
        val imageDir = File(context.filesDir, IMAGE_DIR)
        if (!imageDir.exists()) {
            imageDir.mkdirs()
        }
        
        // 生成唯一的文件名（包含时间戳）
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        // The pattern is IMG_yyyyMMdd_HHmmss_<random UUID>.<suffix>, so two images shared in the
        // same second do not overwrite each other.
        val imageFileName = "$IMAGE_PREFIX${timeStamp}_${UUID.randomUUID()}.$imageSuffix"
        // imageSuffix comes from the request. With "png" the file sits directly in shared_images,
        // but "png/../../x" resolves to filesDir/x, whose parent differs, so require throws
        // IllegalArgumentException, which handle passes to onShareFailed.
        val imageFile = File(imageDir, imageFileName)
        require(imageFile.canonicalFile.parentFile == imageDir.canonicalFile) {
            "invalid image file extension: $imageSuffix"
        }
        
        // 保存图片到文件
        FileOutputStream(imageFile).use { outputStream ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, IMAGE_QUALITY, outputStream)
            // The content is always JPEG at quality 100, whatever imageSuffix says; use closes the
            // stream even if compress or flush throws.
            outputStream.flush()
        }
        
        // handle passes this file's absolute path to onShareSuccess.
        return imageFile
    }
    
    /**
     * 清理超时的请求记录
     */
    private fun cleanupTimeoutRequests() {
        // The check is strictly greater than 30000 ms: an entry stamped at 1000 is removed by a
        // call at 31001 but kept at 31000. Expired hashes are collected first and removed
        // afterwards.
        val currentTime = System.currentTimeMillis()
        val timeoutHashes = mutableListOf<String>()
        
        // 查找所有超时的请求
        processingRequests.forEach { (hash, timestamp) ->
            if (currentTime - timestamp > REQUEST_TIMEOUT_MS) {
                timeoutHashes.add(hash)
            }
        }
        
        // 移除超时的请求记录
        timeoutHashes.forEach { hash ->
            processingRequests.remove(hash)
            Log.w(TAG, "清理超时的分享请求: hash=$hash (超时${REQUEST_TIMEOUT_MS}ms)")
        }
    }
    
    /**
     * 清理所有请求记录（用于资源清理）
     */
    fun cleanup() {
        // The count is read before clearing and is used only for the log; after clear, an image
        // still being processed no longer blocks a duplicate request.
        val clearedCount = processingRequests.size
        processingRequests.clear()
        if (clearedCount > 0) {
            Log.i(TAG, "清理了 $clearedCount 个未完成的分享请求")
        }
    }


    companion object {
        private const val TAG = "ShareImageHandler"
        private const val IMAGE_DIR = "shared_images"
        private const val IMAGE_PREFIX = "IMG_"
        private const val IMAGE_QUALITY = 100
        private const val REQUEST_TIMEOUT_MS = 30_000L // 30秒超时
    }
}
