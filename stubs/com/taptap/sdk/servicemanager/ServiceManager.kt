// Stand-in for the SDK service manager: modules register their services by interface.
package com.taptap.sdk.servicemanager

import com.taptap.sdk.login.api.LoginService
import com.taptap.sdk.login.api.TapTapLogin
import java.util.concurrent.ConcurrentHashMap

object ServiceManager {
    interface Service

    private val services = ConcurrentHashMap<Class<*>, Service>().apply {
        // the sign-in stand-in is bundled with the app
        put(LoginService::class.java, TapTapLogin)
    }

    fun registerService(type: Class<*>, service: Service) {
        services[type] = service
    }

    fun getService(type: Class<*>): Service? = services[type]
}
