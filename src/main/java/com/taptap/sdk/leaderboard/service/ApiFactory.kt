/*
 * Each create call builds its own OkHttp client and Retrofit instance, and the SDK must be started
 * first.
 */
package com.taptap.sdk.leaderboard.service

import com.taptap.sdk.initializer.api.service.InitializerService
import com.taptap.sdk.login.api.LoginService
import com.taptap.sdk.servicemanager.utils.ServiceManagerComponent
import kotlinx.serialization.json.Json
import okhttp3.MediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/**
 * Builds the game server's APIs on the base URL that the SDK was started with; each request
 * carries the signed-in player's token.
 */
internal object ApiFactory {
    /**
     * ignoreUnknownKeys lets server fields that the models lack pass instead of failing decoding.
     */
    val json = Json { ignoreUnknownKeys = true }

    fun <T> create(api: Class<T>): T {
        val initializer = checkNotNull(ServiceManagerComponent.injectOrNull<InitializerService>())
        val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val token = ServiceManagerComponent.injectOrNull<LoginService>()?.currentTapAccount?.sdkToken
                val request = chain.request().newBuilder()
                if (token != null) {
                    request.header("Authorization", "MAC id=\"${token.kid}\"")
                }
                chain.proceed(request.build())
            }
            .build()
        // Retrofit requires a base URL ending in /, so trailing slashes collapse to exactly one.
        return Retrofit.Builder()
            .baseUrl(initializer.sdkOptions.serverUrl.trimEnd('/') + "/")
            .client(client)
            .addConverterFactory(json.asConverterFactory(MediaType.get("application/json")))
            .build()
            .create(api)
    }
}
