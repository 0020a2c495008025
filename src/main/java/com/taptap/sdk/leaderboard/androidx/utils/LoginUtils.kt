package com.taptap.sdk.leaderboard.androidx.utils

import com.taptap.sdk.login.api.LoginService
import com.taptap.sdk.servicemanager.utils.ServiceManagerComponent

/**
 * False both when no LoginService is registered and when no account is signed in.
 */
object LoginUtils {
    /** Whether a player is signed in through the login service. */
    val isLogin: Boolean
        get() = ServiceManagerComponent.injectOrNull<LoginService>()?.currentTapAccount != null
}
