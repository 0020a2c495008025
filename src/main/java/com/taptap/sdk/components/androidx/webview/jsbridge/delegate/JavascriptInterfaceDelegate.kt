/*
 * Bridges JavaScript calls from a WebView into the shared JS bridge manager. JS calls notice with
 * a JSON string, which is decoded into a handler name and data, wrapped in a native request and
 * executed synchronously on the IO dispatcher. A concurrent map from request key to start time
 * suppresses identical calls while one is still running. Each entry is removed when its execution
 * finishes, or swept once it is older than five seconds at the start of a later call. cleanup
 * empties that map.
 */
package com.taptap.sdk.components.androidx.webview.jsbridge.delegate

import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.taptap.sdk.components.androidx.webview.jsbridge.DefaultJSBridgeManager
import com.taptap.sdk.components.androidx.webview.jsbridge.DefaultWebViewContext
import com.taptap.sdk.components.androidx.webview.jsbridge.data.request.JS2NativeRequest
import com.taptap.sdk.components.androidx.webview.jsbridge.data.request.RawJSResponse
import com.taptap.sdk.kit.internal.TapLogger
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json

/**
 * WebView的JavascriptInterface代理类
 * 负责处理JS调用并转发给JSBridgeManager
 */
class JavascriptInterfaceDelegate(
    private val webView: WebView
) {
    private val jsBridgeManager = DefaultJSBridgeManager.getInstance()
    
    // 防止重复执行的缓存
    private val processingRequests = ConcurrentHashMap<String, Long>() // 请求key -> 时间戳
    /**
     * Shared by all calls and used only to tag the log lines of one notice invocation, so
     * interleaved calls can be told apart.
     */
    private val callIdCounter = AtomicLong(0)

    /**
     * JS调用的入口方法
     * @param params JSON格式的参数字符串
     * @return 响应数据，失败时为null
     */
    @JavascriptInterface
    fun notice(params: String?): String? {
        val callId = callIdCounter.incrementAndGet()
        val timestamp = System.currentTimeMillis()
        
        TapLogger.logi("JavascriptInterfaceDelegate", "[CallId: $callId] notice方法被调用, params: $params")
        
        // Any failure, such as null params, malformed JSON or an exception thrown during
        // execution, is logged and turned into a null return to JS.
        return runCatching {
            // 清理超时的请求记录
            cleanupTimeoutRequests()
            
            // 解析原始JS响应
            val jsResponse = params?.let { Json.decodeFromString<RawJSResponse>(params) }
                ?: error("parse raw js response failed, params: $params")
            
            // 创建请求键用于去重
            val requestKey = "${jsResponse.handlerName}_${params.hashCode()}"
            
            // 检查是否已经在处理相同的请求
            val existingTimestamp = processingRequests.putIfAbsent(requestKey, timestamp)
            // A non-null previous value means the same handler with the same params hash started
            // within the last five seconds and has not finished, so this call returns a fixed
            // success JSON without executing.
            if (existingTimestamp != null) {
                TapLogger.logi("JavascriptInterfaceDelegate", "[CallId: $callId] 检测到重复的JS调用: action=${jsResponse.handlerName}, 忽略重复请求")
                return@runCatching """{"success": true, "message": "duplicate request ignored"}"""
            }
            
            TapLogger.logi("JavascriptInterfaceDelegate", "[CallId: $callId] 开始处理JS调用: action=${jsResponse.handlerName}")

            // 构建Native请求
            val nativeReq = JS2NativeRequest(
                context = DefaultWebViewContext(webView),
                action = jsResponse.handlerName,
                data = jsResponse.data?.toString() ?: "{}"
            )
            
            // JavascriptInterface methods must return synchronously, so runBlocking holds the
            // calling bridge thread until the suspend execute completes; the finally removes the
            // key even when execute throws, so a failed call does not block a retry.
            val nativeResponse = try {
                // 执行请求并获取响应
                runBlocking(Dispatchers.IO) {
                    jsBridgeManager.execute(nativeReq)
                }
            } finally {
                // 清理请求记录
                processingRequests.remove(requestKey)
                TapLogger.logi("JavascriptInterfaceDelegate", "[CallId: $callId] 完成JS调用处理: action=${jsResponse.handlerName}")
            }

            TapLogger.logi("JavascriptInterfaceDelegate", "[CallId: $callId] JS调用成功: action=${jsResponse.handlerName}")
            // The handler's data string becomes the value JS receives from notice.
            nativeResponse.data
        }.getOrElse { throwable ->
            TapLogger.loge("JavascriptInterfaceDelegate", "[CallId: $callId] JS调用失败", throwable)
            null
        }
    }
    
    /**
     * 清理超时的请求记录
     */
    private fun cleanupTimeoutRequests() {
        val currentTime = System.currentTimeMillis()
        // For example, an entry stamped at 1000 ms is removed by a call at 6001 ms (5001 > 5000)
        // but kept by a call at 6000 ms.
        val timeoutThreshold = 5000L // 5秒超时
        
        val expiredKeys = mutableListOf<String>()
        for (entry in processingRequests.entries) {
            if (currentTime - entry.value > timeoutThreshold) {
                expiredKeys.add(entry.key)
            }
        }
        for (key in expiredKeys) {
            processingRequests.remove(key)
            TapLogger.logi("JavascriptInterfaceDelegate", "清理超时的JS请求: key=$key (超时${timeoutThreshold}ms)")
        }
    }
    
    /**
     * 清理资源
     */
    fun cleanup() {
        // Dropping all keys stops duplicate suppression for pending calls but does not cancel
        // executions already running; their finally removal then finds nothing.
        val size = processingRequests.size
        processingRequests.clear()
        if (size > 0) {
            TapLogger.logi("JavascriptInterfaceDelegate", "清理了 $size 个未完成的JS请求")
        }
    }
}
