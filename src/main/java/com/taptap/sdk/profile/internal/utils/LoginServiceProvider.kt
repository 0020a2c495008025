package com.taptap.sdk.profile.internal.utils

import com.taptap.sdk.login.api.LoginService
import com.taptap.sdk.servicemanager.ServiceManager

// Looks up the login service on every call; yields null when it is not registered.
object LoginServiceProvider : () -> ServiceManager.Service? {
    /**
     * Nothing is cached, so a login service registered after startup is still found on a later
     * call.
     */
    override fun invoke(): ServiceManager.Service? =
        ServiceManager.getService(LoginService::class.java)
}
