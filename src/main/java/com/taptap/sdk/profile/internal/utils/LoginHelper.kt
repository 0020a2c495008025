/*
 * Resolves the login service once, on first use, and checks its current account; a null service
 * counts as not logged in and never as self.
 */
package com.taptap.sdk.profile.internal.utils

import com.taptap.sdk.login.api.LoginService
import com.taptap.sdk.servicemanager.utils.ServiceManagerComponent

internal object LoginHelper {

    val loginService: LoginService? by lazy {
        ServiceManagerComponent.injectOrNull<LoginService>()
    }

    fun isLogin(): Boolean {
        return loginService?.currentTapAccount != null
    }

    fun isPlayerSelf(openId: String = "", unionId: String = ""): Boolean {
        // Returns false when both ids are empty; otherwise a match on either id counts as self.
        if (openId.isNotEmpty() || unionId.isNotEmpty()) {
            if (openId == loginService?.currentTapAccount?.openId
                || unionId == loginService?.currentTapAccount?.unionId
            ) {
                return true
            }
        }
        return false
    }
}
